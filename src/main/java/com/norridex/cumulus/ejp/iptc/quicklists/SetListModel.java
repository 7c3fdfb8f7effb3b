/*
 * Swing list model that stores strings in its own list instead of the inherited storage,
 * overriding size, access and change methods to use that list and fire the matching events.
 * Additions rebuild the list through a collator-ordered TreeSet, so the list ends up sorted and a
 * string the collator considers equal to an existing one is not added.
 */
package com.norridex.cumulus.ejp.iptc.quicklists;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;

/**
 * A list model holding a collator-sorted copy of a set of strings.
 */
public class SetListModel extends DefaultListModel {

  // =======================================================
  // Instance Variables
  // =======================================================

  private List<String> list = null;

  // =======================================================
  // Constructors
  // =======================================================

  public SetListModel(Set<String> list) {
    super();
    // Copies the set in its iteration order, so the model starts sorted only if the given set is.
    this.list = new ArrayList<String>(list);
  }

  // =======================================================
  // Methods
  // =======================================================

  public void clear() {
    int size = list.size();
    list.clear();
    if (size > 0) {
      fireIntervalRemoved(this, 0, size - 1);
    }
  }

  public int getSize() {
    return list.size();
  }

  public boolean isEmpty() {
    return list.isEmpty();
  }

  public Object getElementAt(int index) {
    return list.get(index);
  }

  public void setElementAt(Object obj, int index) {
    list.set(index, obj.toString());
    fireContentsChanged(this, index, index);
  }

  public void remove(Object obj) {
    // Removal matches by string form; nothing is fired when the string is absent.
    String s = obj.toString();
    int idx = list.indexOf(s);
    if (idx != -1) {
      list.remove(s);
      fireIntervalRemoved(this, idx, idx);
    }
  }

  public void addElement(Object element) {
      // Example: list [b, d] plus "c" gives [b, c, d] and an added event at index 1; adding "d"
      // again fires nothing.
      Set<String> tmp= new TreeSet<String>(Collator.getInstance());
      tmp.addAll(list);
      if (tmp.add(element.toString())) {
        list = new ArrayList<String>(tmp);
        int idx = list.indexOf(element.toString());
        fireIntervalAdded(this, idx, idx);
      }
  }
  
  public void addElements(Collection<String> elements) {
      Set<String> tmp = new TreeSet<String>(Collator.getInstance());
      tmp.addAll(list);
      tmp.addAll(elements);
      list = new ArrayList<String>(tmp);
      // The whole list is reported as changed because the merge may insert at many positions.
      fireContentsChanged(this, 0, list.size());
  }
  
  public List<String> getElements() {
    // Read-only view of the current list; addElement and addElements swap in a new list, so a view
    // taken earlier does not show later additions.
    return Collections.unmodifiableList(list);
  }
}
