package com.norridex.common.utils.ui.swing.widgets.delayedtabbedpane;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A JTabbedPane where each tab can be lazyloaded.<BR>
 * <UL>
 * <LI> If you have an expensive task to do when building a tab (say, a query),
 * use this component and pass a DelayedActivator.
 * <LI> Critical: the tab component is created while the DelayedTabbedPane is locked and on the
 * thread that selected the tab. Never let your DelayedActivator wait for a resource which might already
 * be held by that thread (e.g. the Event-Dispatch-Thread updating the GUI). If you really
 * have to, use the SwingUtilities.invokeLater()-Method to move that work away from the critical Thread.
 * Else, the critical Thread blocks until the activation of the DelayedActivator is done, but the
 * DelayedActivator will not get ready without receiving the needed locks from the critical Thread --> =Deadlock=
 * <LI> A DelayedActivator passed to the DelayedTabbedPane gets activated when the user selects its Tab.
 * That automatically creates a UI behaviour like in a normal tabbed pane.
 * </UL>
 * <BR>
 */
public class DelayedTabbedPane extends JTabbedPane
{
    /**
     * Maps a tab index to the DelayedActivator whose component has not been created yet. An entry
     * is removed when it is activated, so each activator runs at most once.
     */
    private Map activators = new HashMap(6);
    /**
     * Creates a new DelayedTabbedPane.
     */
    public DelayedTabbedPane()
    {
	super();
	// Every selection change activates the newly selected tab, whether the user or code made the
	// change.
	this.addChangeListener(new ChangeListener()
	{
	    public void stateChanged(ChangeEvent e)
	    {
		activate();
	    }
	});
    }
	
	
    /**
     * Runs createTabComponent while holding this pane's monitor, on the thread that changed the
     * selection. An activator that waits for a lock held by that thread deadlocks, as the class
     * comment describes.
     */
    private synchronized void activate()
    {
	// The entry is removed before creation, so an activator that throws is never retried. With no
	// tabs the selected index is -1, no entry matches, and the method returns.
	DelayedActivator delayedActivator = (DelayedActivator)this.activators.remove(new Integer(this.getSelectedIndex()));
	if(delayedActivator == null)
	    return;
	try
	{
	    this.setComponentAt(this.getSelectedIndex(),delayedActivator.createTabComponent());
	}
	catch(Throwable e)
	{
	    e.printStackTrace();
	}
    }
	
	
    /**
     * Same as addTab(title, null, DelayedActivator) (without icon)
     * @param title the title for this tab
     * @param delayedActivator the DelayedActivator which component you want to get activated when this tab is selected.
     */
    public void addTab(String title, DelayedActivator delayedActivator)
    {
	addTab(title, null, delayedActivator);
    }
	
	
    /**
     * Add a new tab with Icon. The components for this tab will be created the first time the tab
     * is selected. Use this when you don't want the creation of all the components to freeze your UI.
     * @param title the title for this tab
     * @param icon the icon for this tab
     * @param delayedActivator the DelayedActivator which component you want to get activated when this tab is selected.
     */
    public void addTab(String title, Icon icon, DelayedActivator delayedActivator)
    {
	// The key is the index the new tab will get, because addTab appends at getTabCount(). It must
	// be stored before addTab, since adding the first tab selects it and fires stateChanged, which
	// looks up this entry.
	this.activators.put(new Integer(this.getTabCount()),delayedActivator);
	// An empty JLabel holds the tab's place until it is first selected.
	addTab(title, icon, new JLabel());
	// If the change listener has already activated the first tab, its entry is gone and this call
	// returns at once.
	if(this.getTabCount() == 1)
	    activate();
    }
}
