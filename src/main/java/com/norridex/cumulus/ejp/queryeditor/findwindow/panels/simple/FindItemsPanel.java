/*
 * Provides the simple find editor, where a query is a flat list of field conditions joined by one
 * combine mode. An ActionTable shows the conditions with add, edit and remove actions. Each action
 * updates both the table model and the current query's condition list, which must stay in step.
 * Loading converts stored advanced or simple query strings into a condition list. When that is
 * impossible, it offers to reopen the query in advanced mode. A find serializes the list to a
 * query string, runs it on the collection from the provider, and returns a count-and-time message.
 */
package com.norridex.cumulus.ejp.queryeditor.findwindow.panels.simple;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.ejp.queryeditor.dialog.QueryEditorDialog;
import com.norridex.cumulus.ejp.queryeditor.findwindow.FindWindowDialog;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.FindItemsBasePanel;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.QueryWrapper;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.ConditionTableModel;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.QueryCollectionProvider;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.QueryConverter;
import com.norridex.cumulus.prefs.Query;
import com.norridex.cumulus.prefs.QueryCondition;
import com.norridex.cumulus.prefs.QueryConditionList;
import com.norridex.cumulus.utils.Configuration;
import com.norridex.cumulus.utils.PlatformUtils;
import com.norridex.cumulus.utils.Str;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

public abstract class FindItemsPanel extends FindItemsBasePanel {

	// ------------ Members -------------------

	private ActionTable<QueryCondition> actionTable;
	/**
	 * Supplies the collection used by every find and every query conversion; it is asked anew each
	 * time rather than cached here.
	 */
	private QueryCollectionProvider queryCollectionProvider;

	// ------------ Constructor --------------

	public FindItemsPanel(final FindWindowDialog findWindowDialog, QueryCollectionProvider queryCollectionProvider) {
		super(findWindowDialog);
		this.queryCollectionProvider = queryCollectionProvider;
	}

	@Override
	protected ItemListener createLoadQueryListener() {
		// Installs a combo-box listener that checks each picked query with isValidQuery before it
		// is loaded.
		return new AllowOnlySimpleQueriesWatcher(queryChooser);
	}

	@Override
	protected JComponent createEditorComponent() {
		ArrayList<ActionDescriptor> actions = new ArrayList<ActionDescriptor>();
		// The combine-mode selector is the first entry in the action list handed to the table.
		actions.add(new CombineModeActionDescriptor());

		AddConditionAction addConditionAction = new AddConditionAction();
		actions.add(new ActionDescriptor(addConditionAction, false));

		// The edit action is kept in a local because it is also passed to the ActionTable
		// constructor below as a separate argument.
		EditConditionAction editConditionAction = new EditConditionAction();
		actions.add(new ActionDescriptor(editConditionAction, true, false));

		actions.add(new ActionDescriptor(new RemoveConditionAction(), true, true));

		// delete the conditions from the queries which contain fields that are no longer present
		QueryConditionList queryConditionList = query.getQueryConditionList();
		List<QueryCondition> queryConditions = queryConditionList.getQueryConditions();
		for (QueryCondition condition : queryConditions) {
			// A condition counts as unknown when the dialog has no field definition for its table
			// name and field UID pair.
			if (findWindowDialog.getFieldDefinition(condition.getTableName(), condition.getFieldUID()) == null) queryConditionList.deleteQueryCondition(condition.getPosition());
		}

		// The model receives its own list of the conditions that survived the cleanup, so every
		// later change must touch both this model and the query's list.
		ConditionTableModel model = new ConditionTableModel(new ArrayList<QueryCondition>(queryConditionList.getQueryConditions()) ,
			findWindowDialog, findWindowDialog.getMultiCategoryItemCollection());

		// Multiple-interval selection lets the remove action take out several rows at once.
		actionTable = new ActionTable(model, ActionTable.MODE_NORMAL, actions, editConditionAction, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, bundleHelper);

		actionTable.getTable().setGridColor(Color.lightGray);

		// if there is no last used query, let the user enter a first condition right away
		if (!foundLRUQuery && !isCategoriesPanel()) {
			// run this a little later on the EDT
			ComponentHelper.invokeLaterLaterOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					// Passing a null event is acceptable because AddConditionAction never reads
					// its event.
					addConditionAction.actionPerformed(null);
				}
			});


		}

		return actionTable;
	}

	/**
	 * Dry run of loadQueryInternal's three-way branch. It converts into throwaway empty queries,
	 * so the candidate query is not modified. For a condition-list query, it fails as soon as any
	 * condition names a field the dialog does not define.
	 */
	protected boolean isValidQuery(Query q) {
		if (q.isQueryWithConditionList()) {
			List<QueryCondition> conditions = null;
			QueryConditionList list = q.getQueryConditionList();
			conditions = list.getQueryConditions();
			for (QueryCondition condition : conditions) {
				if (findWindowDialog.getFieldDefinition(condition.getTableName(), condition.getFieldUID()) == null) return false;
			}
		} else if (q.isComplexQuery()|| (!Str.isEmpty(q.getQuery()) && !q.getQuery().contains("\t"))) {
			// A complex query, or a non-empty query string with no tab character, is parsed as
			// advanced syntax; failure to map it onto conditions makes the query invalid here.
			if (!QueryConverter.convertAdvancedQueryToConditionList(q.getQuery(), QueryWrapper.createEmptyQuery(), findWindowDialog, queryCollectionProvider.getMultiItemCollectionForQuery())) {
				return false;
			}
		} else {
			// Every other case, such as an empty string or one containing a tab, goes through the
			// simple converter, again into a fresh empty query.
			Query createEmptyQuery = QueryWrapper.createEmptyQuery();
			if (!QueryConverter.convertSimpleQueryToConditionList(q, createEmptyQuery, findWindowDialog, queryCollectionProvider.getMultiItemCollectionForQuery())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Query getQueryToSave() {
		// The complex flag is cleared and the combine mode is stored by its ID. The string is
		// rebuilt from the condition list, so the query returned is the live object, kept
		// consistent with the table.
		query.setComplexQuery(false);
		query.setCombine(combineMode.getID());
		String queryString = QueryConverter.convertConditionListToQueryString(query.getQueryConditionList(), findWindowDialog);
		query.setQuery(queryString);
		return query;
	}

	@Override
	public void loadQueryInternal(final Query q) {
		// The display name is taken up front because each deferred confirmation dialog below needs
		// it and must capture a final value.
		final String queryName = q.getDisplayName(CUMULUS_LANGUAGE_ID, true);
		if (q.isQueryWithConditionList()) {
			List<QueryCondition> conditions = q.getQueryConditionList().getQueryConditions();
			for (QueryCondition condition : conditions) {
				// The first condition with an unknown field stops the load; the table keeps
				// showing the previous query.
				if (findWindowDialog.getFieldDefinition(condition.getTableName(), condition.getFieldUID()) == null) {
					// this is a special operation, see that we tell the EDT to handle it
					ComponentHelper.invokeLaterLaterOnEventDispatchThread(new Runnable() {
						@Override
						public void run() {
							// ask the user, if they want the advanced find, since this filter
							// does not know this level of editing
							int result = JOptionPane.showConfirmDialog(
								FindItemsPanel.this,
								bundleHelper.getStringFromBundle("findwindow.actions.manage.load.advanced.mode.message", queryName),
								bundleHelper.getStringFromBundle("findwindow.actions.manage.load.advanced.mode.title"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE
							);
							// Yes reopens the same query by display name in advanced mode, telling
							// the dialog whether it came from the categories panel; the other two
							// prompts below behave the same way.
							if (result == JOptionPane.YES_OPTION){
								findWindowDialog.openQueryInAdvancedMode(queryName, isCategoriesPanel());
							}
						}
					});

					// Returning leaves the current query and table untouched; the confirmation
					// dialog appears later on the event thread.
					return;
				}
			}
			// Reached only when every condition's field is defined.
			updateUIForLoadedQuery(q);
		} else if (q.isComplexQuery() || (!Str.isEmpty(q.getQuery()) && !q.getQuery().contains("\t"))) {
			// Unlike isValidQuery, this converts into q itself, filling its condition list so
			// updateUIForLoadedQuery can show it.
			if (!QueryConverter.convertAdvancedQueryToConditionList(q.getQuery(), q, findWindowDialog, queryCollectionProvider.getMultiItemCollectionForQuery())) {
				// this is a special operation, see that we tell the EDT to handle it
				ComponentHelper.invokeLaterLaterOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						// ask the user, if they want the advanced find, since this filter
						// does not know this level of editing
						int result = JOptionPane.showConfirmDialog(
								FindItemsPanel.this,
								bundleHelper.getStringFromBundle("findwindow.actions.manage.load.advanced.mode.message", queryName),
								bundleHelper.getStringFromBundle("findwindow.actions.manage.load.advanced.mode.title"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE
						);
						if (result == JOptionPane.YES_OPTION){
							findWindowDialog.openQueryInAdvancedMode(queryName, isCategoriesPanel());
						}
					}
				});
				return;
			}
			q.getPack();
			updateUIForLoadedQuery(q);
		} else {
			// Simple conversion also writes into q; on success the table is rebuilt, otherwise the
			// advanced-mode prompt is scheduled.
			if (QueryConverter.convertSimpleQueryToConditionList(q, q, findWindowDialog, queryCollectionProvider.getMultiItemCollectionForQuery())) {
				q.getPack();
				updateUIForLoadedQuery(q);
			} else {
				// this is a special operation, see that we tell the EDT to handle it
				ComponentHelper.invokeLaterLaterOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						// ask the user, if they want the advanced find, since this filter
						// does not know this level of editing
						int result = JOptionPane.showConfirmDialog(
								FindItemsPanel.this,
								bundleHelper.getStringFromBundle("findwindow.actions.manage.load.advanced.mode.message", queryName),
								bundleHelper.getStringFromBundle("findwindow.actions.manage.load.advanced.mode.title"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE
						);
						if (result == JOptionPane.YES_OPTION){
							findWindowDialog.openQueryInAdvancedMode(queryName, isCategoriesPanel());
						}
					}
				});
			}
		}
	}

	protected void updateUIForLoadedQuery(Query q) {
		// The loaded query becomes the panel's current query, so later edits, saves and finds work
		// on it.
		query = q;
		ConditionTableModel model = (ConditionTableModel) actionTable.getCoreTableModel();
		// Clearing before adding keeps rows from the previous query out of the table.
		model.clear();
		model.addElements(query.getQueryConditionList().getQueryConditions());
		actionTable.optimizeTableSize();
		actionTable.repaint();
	}

	@Override
	protected FindItemsBasePanel.ManageQueriesActionImpl createManageQueriesAction() {
		// The export string is built from the current condition list rather than the stored query
		// string, so edits not yet saved are included.
		return new FindItemsBasePanel.ManageQueriesActionImpl(this) {
			@Override
			protected String getExportFileQueryString() {
				return QueryConverter.convertConditionListToQueryString(query.getQueryConditionList(), findWindowDialog);
			}
		};
	}

	@Override
	public String doFind() {
		// This provider call sits outside the try, so a failure here propagates instead of being
		// shown in the error dialog.
		MultiItemCollection multiItemCollection = queryCollectionProvider.getMultiItemCollectionForQuery();
		try {
			long startTime = System.nanoTime();
			// Runs the serialized condition list with the panel's combine mode and the platform
			// format locale.
			multiItemCollection.find(QueryConverter.convertConditionListToQueryString(query.getQueryConditionList(), findWindowDialog),
				EnumSet.of(FindFlag.FIND_MISSING_FIELDS_REPLACE, FindFlag.FIND_MISSING_STRING_LIST_VALUES_REPLACE, FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS),
				combineMode, PlatformUtils.getFormatLocale());
			long endTime = System.nanoTime();
			// The PrefsUseAdvancedFieldView setting chooses the statistics message key over the
			// standard one. Both messages receive the item count and the elapsed whole
			// milliseconds. For example, 2,500,000 ns divides down to 2 ms, because integer
			// division truncates.
			if (Configuration.getBooleanValue("PrefsUseAdvancedFieldView")) {
				return bundleHelper.getStringFromBundle(getBundleKeyStatistics(), multiItemCollection.getItemCount(), (endTime -
					startTime)/1000000);
			} else {
				return bundleHelper.getStringFromBundle(getBundleKeyStandard(), multiItemCollection.getItemCount(), (endTime - startTime)/1000000);
			}
		} catch (Exception e) {
			// Any failure during the find is shown to the user, and the method then returns null,
			// which callers such as the categories panel treat as no result.
			JOptionPane.showMessageDialog(findWindowDialog, bundleHelper.getStringFromBundle("findwindow.find.error.message", e.getMessage()), bundleHelper.getStringFromBundle("findwindow.find.error.title"), JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}

	@Override
	public String doFindAll() {
		MultiItemCollection multiItemCollection = queryCollectionProvider.getMultiItemCollectionForQuery();
		try {
			long startTime = System.nanoTime();
			// Same timing and message logic as doFind, but this loads every item with no
			// conditions and ignores the combine mode.
			multiItemCollection.findAll();
			long endTime = System.nanoTime();
			if (Configuration.getBooleanValue("PrefsUseAdvancedFieldView")) {
				return bundleHelper.getStringFromBundle(getBundleKeyStatistics(), multiItemCollection.getItemCount(), (endTime -
					startTime)/1000000);
			} else {
				return bundleHelper.getStringFromBundle(getBundleKeyStandard(), multiItemCollection.getItemCount(), (endTime - startTime)/1000000);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(findWindowDialog, bundleHelper.getStringFromBundle("findwindow.find.error.message", e.getMessage()), bundleHelper.getStringFromBundle("findwindow.find.error.title"), JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}

	private class AddConditionAction extends AbstractAction {
		public AddConditionAction() {
			super(bundleHelper.getStringFromBundle("findwindow.actions.add"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The default field is the category name in the categories panel and the record name
			// otherwise; a selected row overrides it below.
			GUID initialField = isCategoriesPanel() ? GUID.UID_CAT_NAME : GUID.UID_REC_RECORD_NAME;

			// The condition is appended to the query's list before the dialog opens so the editor
			// works on the real object; cancelling must remove it again.
			QueryCondition newInternalCondition = query.getQueryConditionList().appendQueryCondition();
			QueryCondition selectedCondition = actionTable.getSelectedEntry();
			if (selectedCondition != null) {
				initialField = selectedCondition.getFieldUID();
			}
			newInternalCondition.setFieldUID(initialField);
			// The table name follows the selected row when there is one, otherwise Categories or
			// AssetRecords depending on the panel.
			newInternalCondition.setTableName(selectedCondition != null ? selectedCondition.getTableName() : (isCategoriesPanel() ? "Categories" : "AssetRecords"));

			// The last argument is true only when the combine mode is FIND_NARROW.
			QueryEditorDialog dlg = new QueryEditorDialog(findWindowDialog, true, new QueryEditorDialog.ConditionConfiguration(newInternalCondition), isCategoriesPanel(), combineMode == CombineMode.FIND_NARROW);
			dlg.showDialogAndKeepMinimumSize(new Dimension(400, 300));
			if (dlg.isDoneWithOk()) {
				ConditionTableModel model = (ConditionTableModel) actionTable.getCoreTableModel();
				model.addElement(newInternalCondition);
				actionTable.optimizeTableSize();
				actionTable.repaint();
				setQueryChanged(true);
			} else {
				// On cancel, the appended condition is deleted by its position, so the query's
				// list again matches the table model, which never received it.
				query.getQueryConditionList().deleteQueryCondition(newInternalCondition.getPosition());
			}
		}
	}

	private class EditConditionAction extends AbstractAction {
		public EditConditionAction() {
			super(bundleHelper.getStringFromBundle("findwindow.actions.edit"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Assumes a row is selected; the condition is used without a null check.
			QueryCondition selectedCondition = actionTable.getSelectedEntry();
			// Saves the condition's state before the dialog edits it in place.
			selectedCondition.pushPack();

			QueryEditorDialog dlg = new QueryEditorDialog(findWindowDialog, true, new QueryEditorDialog.ConditionConfiguration(selectedCondition), isCategoriesPanel(), combineMode == CombineMode.FIND_NARROW);
			dlg.showDialogAndKeepMinimumSize(new Dimension(400, 300));
			if (dlg.isDoneWithOk()) {
				// OK drops the saved state, keeping the edits; cancel below restores it with
				// popPack.
				selectedCondition.forgetPush();
				actionTable.optimizeTableSize();
				actionTable.repaint();
				setQueryChanged(true);
			} else {
				selectedCondition.popPack();
			}
		}
	}

	private class RemoveConditionAction extends AbstractAction {
		public RemoveConditionAction() {
			super(bundleHelper.getStringFromBundle("findwindow.actions.remove"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			ConditionTableModel model = (ConditionTableModel) actionTable.getCoreTableModel();
			List<QueryCondition> selectedConditions = actionTable.getSelectedEntries();
			if (!selectedConditions.isEmpty()) {
				for (QueryCondition selected : selectedConditions) {
					// Each selected condition leaves both the table model and the query's
					// condition list, the latter by its position.
					model.removeElement(selected);
					query.getQueryConditionList().deleteQueryCondition(selected.getPosition());
				}
				// The query is marked changed only when at least one row was removed; the repaint
				// below runs either way.
				setQueryChanged(true);
			}
			actionTable.repaint();
		}
	}

	private class AllowOnlySimpleQueriesWatcher implements ItemListener {
		/**
		 * Last query accepted as valid; it starts null, so a rejected first pick reverts the combo
		 * to null.
		 */
		Object lastSelectedItem;
		private final JComboBox queryChooser;

		public AllowOnlySimpleQueriesWatcher(JComboBox queryChooser) {
			this.queryChooser = queryChooser;
			lastSelectedItem = null;
		}

		@Override
		public void itemStateChanged(ItemEvent event) {
			if (event.getStateChange() == ItemEvent.SELECTED) {
				final Query queryToLoad = (Query)queryChooser.getSelectedItem();
				if (queryToLoad != null) {
					if (!isValidQuery(queryToLoad)) {
						// An invalid pick puts the combo back on the last valid item; loadQuery
						// below still runs for the picked query in both branches.
						queryChooser.setSelectedItem(lastSelectedItem);
					} else {
						lastSelectedItem = queryToLoad;
					}
					loadQuery(queryToLoad);
				}
			} else if (event.getStateChange() == ItemEvent.DESELECTED) {
				final Query queryToLoad = (Query)queryChooser.getSelectedItem();
				if (queryToLoad != null) {
					// On deselection, the outgoing item is remembered only if the combo's current
					// selection passes validation.
					if (isValidQuery(queryToLoad)) {
						lastSelectedItem = event.getItem();
					}
				}
			}
		}
	}

}
