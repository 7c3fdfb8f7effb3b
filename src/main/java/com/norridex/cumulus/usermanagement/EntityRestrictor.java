/*
 * Exposes GenericObjects' name storage in terms of entities: an entity added without a catalog
 * name goes into the global id list, one added with a catalog name goes into that catalog's list,
 * and names are mapped to ids and back through the shared names manager.
 */
package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.utils.JPack;

import java.util.List;

public class EntityRestrictor extends GenericObjects {

  public EntityRestrictor(AuthenticationManager authenticationManager, JPack data) {
    super(authenticationManager, data);
  }

  public void addEntity(String entity) {
    addObject(entity);
  }

  public void removeEntity(String entity) {
    removeObject(entity);
  }

  public List getEntities() {
    // A null catalog name selects the global id list.
    return getObjectNames(getIDsForObject(null));
  }

  public void addEntity(String catalogName, String entity) {
    addObject(catalogName, entity);
  }

  public void removeEntity(String catalogName, String entity) {
    removeObject(catalogName, entity);
  }

  public List getEntities(String catalogName) {
    return getObjectNames(getIDsForObject(catalogName));
  }
}
