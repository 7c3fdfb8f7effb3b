/*
 * Installer panel that asks for an administrator user name and for a password entered twice, and
 * stores them as installer variables once they match. setupUI reads localized labels, falls back
 * to English text, and builds either AWT or Swing components depending on $INSTALLER_UI$.
 * okToContinue and getOkWindow later read the same variable to pick which set of fields to use.
 * setupUI must run first, since it sets ccpp, the frame f and the dialog strings the other methods
 * rely on. On a mismatch or a too-short password, a modal dialog is shown, both password fields
 * are cleared and the panel stays.
 */
package com.norridex.ia.customcode.panels;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PasswordConfirmation extends CustomCodePanel
{
	/**
	 * Minimum accepted password length; at 0 every length passes. It is also baked into minText
	 * during setupUI, so a new value must be set before setupUI runs.
	 */
	private int minLength = 0;
	
	private Label label1;
	private Label label2;
    private TextField   adminUser;
	private TextField   passwordField1;
	private TextField   passwordField2;

    /**
     * Prefilled only into the Swing user field; the AWT user field starts empty.
     */
    private String defaultUser = "cumulus";

	private JTextArea jtext_1;
	private JLabel jlabel1;
	private JLabel jlabel2;
	private JPasswordField jpasswordField1; 
	private JPasswordField jpasswordField2;	
    private JTextField jadminUser;

	private String title;
	private String label_0;
	private String label_1;
	private String label_2;
	private String text;
	private String dialogTitle;
	private String dialogText;
	
	CustomCodePanelProxy	ccpp;
	
	/**
	 * Becomes true after a successful build, so a later setupUI call first removes the previous
	 * components instead of adding a second set.
	 */
	private boolean isSetup = false;

    GUIAccess	gui;
    /**
     * Installer frame: its font and foreground color style every component, and it owns the error
     * dialog.
     */
    Frame		f;
	
	private String minText;
	
	/**
	 * Builds the panel and returns true, or returns false for a UI mode other than AWT or SWING,
	 * which leaves isSetup unchanged.
	 */
	public boolean setupUI( CustomCodePanelProxy ccpp ) {
	

		System.out.println("PasswordConfirmationPanel...");
		
		if ( isSetup ) {
			removeAll();
		}
		
		gui = (GUIAccess) ccpp.getService(GUIAccess.class);		
        f = gui.getFrame() ;
		this.ccpp = ccpp; 
		
		// Each text comes from the installer's variables, and any that is null or empty is
		// replaced by the English default below.
		title = ccpp.getValue("Installer.customcode.pwconfirmation.title");
		text = ccpp.getValue("Installer.customcode.pwconfirmation.text");
		label_0 = ccpp.getValue("Installer.customcode.pwconfirmation.username.label");
		label_1 = ccpp.getValue("Installer.customcode.pwconfirmation.password.label");
		label_2 = ccpp.getValue("Installer.customcode.pwconfirmation.passwordconfirmation.label");	
		dialogTitle = ccpp.getValue("Installer.customcode.pwconfirmation.error.title");	
		dialogText = ccpp.getValue("Installer.customcode.pwconfirmation.error.text");
		
		
		if(text ==null || text.equals(""))
		{
			text = "Enter the Cumulus Administrator user name and password " + "\n"+
					"to log in for remote administration of your Cumulus Server.";
		}
		if(title ==null || title.equals(""))
		{
			title = "Cumulus Administrator";
		}
		if(label_0 ==null || label_0.equals(""))
		{
			label_0 = "User Name:";
		}
		if(label_1 ==null || label_1.equals(""))
		{
			label_1 = "Password: ";
		}
		if(label_2 ==null || label_2.equals(""))
		{
			label_2 = "Password Confirmation: ";
		}
		if(dialogTitle ==null || dialogTitle.equals(""))
		{
			dialogTitle = "Wrong Password Confirmation";
		}
		if(dialogText ==null || dialogText.equals(""))
		{
			dialogText = "Wrong password confirmation. Please re-enter the password.";
		}
			
		// Fixed once per setupUI call; with minLength at 0 it reads "at least 0 characters".
		minText = "Your password must contain at least " + minLength + " characters!";
				
		GridBagLayout	gblayout = new GridBagLayout();
		GridBagConstraints	gbc = new GridBagConstraints();

		setLayout( gblayout );
		
	    // Both fonts copy the frame font's name and size and differ only in weight.
	    Font boldFont = new Font( f.getFont().getName(), Font.BOLD, f.getFont().getSize() );	 	     
        Font plainFont = new Font( f.getFont().getName(), Font.PLAIN, f.getFont().getSize() );	 	     

        // Japanese and Korean locales get the plain font, and every other locale gets bold.
        boolean boldForeground = ( ( ! ccpp.substitute( "$INSTALLER_LOCALE$" ).equalsIgnoreCase( "ja" ) ) 
                && (  ! ccpp.substitute( "$INSTALLER_LOCALE$" ).equalsIgnoreCase( "ko" ) ) ) ;

        if ( ccpp.substitute( "$INSTALLER_UI$" ).equalsIgnoreCase( "AWT" )  ) {
			System.out.println("PasswordConfirmation UI: "+ ccpp.substitute( "$INSTALLER_UI$" ));
			// Disabled and not editable, so the explanatory text can be neither focused nor
			// changed.
			TextArea	tf = new TextArea( text, 5, 45, TextArea.SCROLLBARS_NONE );
			tf.setEnabled(false);
			tf.setEditable(false);
			tf.setFont( (boldForeground) ? boldFont: plainFont );
			tf.setForeground( f.getForeground() );
			
			// TextArea analog JTextArea
			gbc = new GridBagConstraints( 0, 0, 2, 3, 1.0, 0,
										  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
										  new Insets( 0, 0, 30, 0 ), 0, 0 );
			
			// The text spans both columns at the top with 30 pixels below it; labels sit in column
			// 0 and inputs in column 1, on rows 4 to 6.
			add( tf, gbc );

			Label	jl0 = new Label(label_0);
			jl0.setFont( (boldForeground) ? boldFont: plainFont );
			jl0.setForeground( f.getForeground() );
			
			gbc = new GridBagConstraints(	0, 4, 1, 1, 0, 0,
											GridBagConstraints.WEST, GridBagConstraints.NONE,
											new Insets( 20, 0, 10, 10 ), 0, 0);
			add( jl0, gbc );

			adminUser = new TextField( 20 );
			gbc = new GridBagConstraints( 1, 4, 1, 1, 0, 0,
										  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
										  new Insets( 20, 10, 10, 5 ), 0, 0 );
			add( adminUser, gbc );

			label1 = new Label(label_1);
			label1.setFont( (boldForeground) ? boldFont: plainFont );
			gbc = new GridBagConstraints( 0, 5, 1, 1, 0, 0,
										  GridBagConstraints.WEST, GridBagConstraints.NONE,
										  new Insets( 20, 0, 0, 10 ), 0, 0 );
			add( label1, gbc );
		    
			passwordField1 = new TextField( "" );
			passwordField1.setColumns(20);
			// Masks each typed character with an asterisk.
			passwordField1.setEchoChar('*');
			passwordField1.setBackground(Color.white);
			gbc = new GridBagConstraints( 1, 5, 1, 1, 0, 0,
										  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
										  new Insets( 20, 10, 0, 5 ), 0, 0 );
			add( passwordField1, gbc );

			label2 = new Label(label_2);
			label2.setFont( (boldForeground) ? boldFont: plainFont );
			gbc = new GridBagConstraints( 0, 6, 1, 1, 0, 0,
										  GridBagConstraints.WEST, GridBagConstraints.NONE,
										  new Insets( 20, 0, 0, 10 ), 0, 0 );
			add( label2, gbc );
			
			passwordField2 = new TextField( "" );
			passwordField2.setColumns(20);
			passwordField2.setEchoChar('*');
			passwordField2.setBackground(Color.white);
			gbc = new GridBagConstraints( 1, 6, 1, 1, 0, 0,
										  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
										  new Insets( 20, 10, 0, 5 ), 0, 0 );
			add( passwordField2, gbc );

			// Only this glue row has a vertical weight of 1.0, so it absorbs all spare height and
			// keeps the fields packed at the top.
			add( Box.createVerticalGlue(),
				 new GridBagConstraints( 0, 7, 1, 1, 0, 1.0,
										 GridBagConstraints.WEST, GridBagConstraints.NONE,
										 new Insets( 20, 10, 0, 5 ), 0, 0 ) );

		} else if ( ccpp.substitute( "$INSTALLER_UI$" ).equalsIgnoreCase( "SWING" ) ) { 
        	
			System.out.println("PasswordConfirmation UI : "+ ccpp.substitute( "$INSTALLER_UI$" ));
			// Same layout as the AWT branch, but on rows 7 to 9 with glue on row 10; the read-only
			// text is made transparent and keeps the frame color while disabled.
			jtext_1 = new JTextArea( text );
	    	jtext_1.setEnabled(false);
			jtext_1.setEditable(false);
			jtext_1.setDisabledTextColor( f.getForeground() );
			jtext_1.setFont( (boldForeground) ? boldFont: plainFont );
			jtext_1.setForeground( f.getForeground() );
			jtext_1.setOpaque(false);
			
			gbc = new GridBagConstraints( 0, 0, 2, 5, 1.0, 0,
										  GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
										  new Insets( 0, 0, 30, 0 ), 0, 0 );
			add( jtext_1, gbc );		
			
			JLabel jl0 = new JLabel( label_0 );
			jl0.setFont( (boldForeground) ? boldFont: plainFont );
			jl0.setForeground( f.getForeground() );
			gbc = new GridBagConstraints( 0, 7, 1, 1, 0, 0,
										  GridBagConstraints.WEST, GridBagConstraints.NONE, 
										  new Insets( 20, 0, 30, 10 ), 0, 0 );
			add( jl0, gbc );
			jadminUser  = new JTextField( 20 );
			jadminUser .setMargin(  new Insets(2,3,2,3));
			// The field was just created empty, so the default user name is always shown at first.
			if ( jadminUser .getText().equals(""))
				jadminUser .setText(defaultUser);
						
			gbc = new GridBagConstraints( 1, 7, 1, 1, 0, 0,
										  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
										  new Insets( 20, 10, 30, 5 ), 0, 0 );
			add( jadminUser, gbc );
								
	
			jlabel1 = new JLabel( label_1 );
			jlabel1.setFont( (boldForeground) ? boldFont: plainFont );
			jlabel1.setForeground( f.getForeground() );
			gbc = new GridBagConstraints( 0, 8, 1, 1, 0, 0,
										  GridBagConstraints.WEST, GridBagConstraints.NONE, 
										  new Insets( 20, 0, 0, 10 ), 0, 0 );
			add( jlabel1, gbc );
			
			jpasswordField1 = new JPasswordField( 20 );
			jpasswordField1.setMargin(  new Insets(2,3,2,3));
			gbc = new GridBagConstraints( 1, 8, 1, 1, 0, 0,
										  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
										  new Insets( 20, 10, 0, 5 ), 0, 0 );
			add( jpasswordField1, gbc );
			
			jlabel2 = new JLabel( label_2 );
			jlabel2.setFont( (boldForeground) ? boldFont: plainFont );
			jlabel2.setForeground( f.getForeground() );
			gbc = new GridBagConstraints( 0, 9, 1, 1, 0, 0,
										  GridBagConstraints.WEST, GridBagConstraints.NONE, 
										  new Insets( 20, 0, 0, 10 ), 0, 0 );
			add( jlabel2, gbc );
			
			jpasswordField2 = new JPasswordField( 20 );
			jpasswordField2.setMargin(  new Insets(2, 3, 2, 3));
			gbc = new GridBagConstraints( 1, 9, 1, 1, 0, 0,
										  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
										  new Insets( 20, 10, 0, 5 ), 0, 0 );
			add( jpasswordField2, gbc );  	
			
			add( Box.createVerticalGlue(),
				 new GridBagConstraints( 0, 10, 1, 1, 0, 1.0,
										 GridBagConstraints.WEST, GridBagConstraints.NONE,
										 new Insets( 20, 10, 0, 5 ), 0, 0 ) );
			
			System.out.println("layout: " + gblayout.toString());

		} else {
			
			System.err.println( "PasswordConfirmation: Invalid INSTALL_UI setting" );
			return false;
			
		}
        isSetup = true;
		return true;
    }

    
    /** shows a modal error dialog with the given message, then clears both password fields */
    
	public void getOkWindow( String stringMessage ) {
		
		// Owned by the installer frame and modal, so show blocks until the user closes the dialog.
		ZGStandardDialog dialog = new ZGStandardDialog( f, stringMessage, "" );
		dialog.setTitle(dialogTitle);
		dialog.setDefaultButtonLabel("OK");
		dialog.setModal( true );
		dialog.show();

		// Only dispose depends on the button check; the password fields below are cleared in every
		// case, using the UI mode chosen in setupUI.
		if ( dialog.getLastButtonPressed() == 1  )
			dialog.dispose();					
			if ( ccpp.substitute( "$INSTALLER_UI$" ).equalsIgnoreCase( "AWT" ) )
			{
				passwordField1.setText("");
				passwordField2.setText("");
			}
			else
			{
				if ( ccpp.substitute( "$INSTALLER_UI$" ).equalsIgnoreCase( "SWING" ) )
				{
					jpasswordField1.setText("");
					jpasswordField2.setText("");
				}
				else
				{
					System.err.println("PasswordConfirmation: Invalid INSTALL_UI setting");					
				}
			}
    } // end getOkWindow	 
	 		
    public void panelIsDisplayed() {
    }

    /**
     * Returns true to let the installer advance after storing the user name and password;
     * otherwise it shows an error and keeps the panel.
     */
    public boolean okToContinue() {
    	
		String	pwd1 = "";
		String	pwd2 = "";
		String  aUser = "";
		
		if ( ccpp.substitute( "$INSTALLER_UI$" ).equalsIgnoreCase( "AWT" ) )
		 {
			pwd1 = passwordField1.getText();
			pwd2 = passwordField2.getText();
			aUser = adminUser.getText();
		}
		else
		{
			if( ccpp.substitute( "$INSTALLER_UI$" ).equalsIgnoreCase( "SWING" ) )
			{
				pwd1 = jpasswordField1.getText();
				pwd2 = jpasswordField2.getText();	
				aUser = jadminUser.getText();
			}
			else
			{
				// With neither UI mode, the three strings stay empty, so they compare equal and
				// pass the length check while minLength is 0.
				System.err.println( "PasswordConfirmation: Invalid INSTALL_UI setting" );
				
			}
		}	
		
         // Mismatch is checked before length, so a mismatched short password reports the mismatch
         // text rather than minText.
         if ((pwd1).equals(pwd2)){
			if ( pwd1.length() >= minLength ) { 
                // Variables are set only after both checks pass, so a rejected entry leaves any
                // earlier values untouched.
                ccpp.setVariable( "USER_SUPPLIED_PASSWORD", pwd1 );
                ccpp.setVariable( "USER_INPUT_ADMIN_1",  aUser );
				return true;
			} else {
				
				getOkWindow( minText );				
			}
	 	} else { 
			
	 		getOkWindow( dialogText);
			
		}	
		
		return false;
		
    }
    
    /**
     * Null until setupUI has run; afterwards it is the localized or default title.
     */
    public String getTitle() {
        return title;
    }
	
}
