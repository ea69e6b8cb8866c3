/*
 * Signs the user out and then brings the library's folios in line with the signed-out state. After
 * the authentication provider logs out, the code takes one of two paths, chosen by the settings
 * service. In the viewer path, downloads are cancelled and folios that are not installed are
 * removed. In the other path, folios are grouped by product id and paid downloads are cancelled.
 * When online, entitlement fields are rewritten from the entitlement service; offline or on a
 * fetch error, only "integrator" entitlements are cleared. Changes are saved through the library
 * model's persist call.
 */
package com.zalbelio.l1formaticien.library.operation;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.zalbelio.l1formaticien.auth.AuthenticationProvider;
import com.zalbelio.l1formaticien.configuration.SettingsService;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.entitlement.Entitlement;
import com.zalbelio.l1formaticien.entitlement.EntitlementService;
import com.zalbelio.l1formaticien.entitlement.exceptions.EntitlementException;
import com.zalbelio.l1formaticien.library.model.LibraryModel;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.model.vo.FolioDescriptor;
import com.zalbelio.l1formaticien.persistence.PersistenceManager;
import com.zalbelio.l1formaticien.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class SignOut extends Operation<Void>
{
    @Inject
    LibraryModel _libraryModel;
    @Inject
    AuthenticationProvider _authenticationProvider;
    @Inject
    SettingsService _settingsService;
    @Inject
    EntitlementService _entitlementService;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    PersistenceManager _persistenceManager;
 
    // Construction/Initialization
    protected SignOut() { super(true); }

    @Override
    public void postConstruct()
    {
        super.postConstruct();
        // This runs after field injection, so _libraryModel is set here; in the constructor it
        // would still be null.
        setOwner(_libraryModel);
    }

    // Operation
    @Override
    protected void doWork() throws Throwable
    {
        boolean needToPersist = false;
        
        // Logout runs first, so the entitlements fetched below belong to the session left after
        // sign-out.
        _authenticationProvider.logout();
        if (_settingsService.isAdobeContentViewer()) {
            doWorkForAdobeContentViewer();
        }
        else {
            // A multimap lets several folios share one product id; a set-based one keeps a given
            // folio only once per id.
            Multimap<String, Folio> integratorFolios = HashMultimap.create();
            
            for (Folio folio : _libraryModel.getFolios().values()) {
                String productId = folio.getProductId();
                
                // Folios with a null or empty product id are skipped completely: they are neither
                // cancelled nor updated.
                if (!Strings.isNullOrEmpty(productId)) {
                    // Map every folio that has a product id by that id.
                    integratorFolios.put(productId, folio);

                    // Check if the folio is currently downloading and cancel it if necessary.
                    if (!folio.isFree() && folio.isDownloading() && folio.getEntitlementType() != null) {
                        Operation operation = folio.getCurrentStateChangingOperation();

                        // Only download operations are cancelled; any other state-changing
                        // operation keeps running.
                        if (operation != null && operation instanceof BaseFolioDownload) {
                            operation.cancel();
                        }
                    }
                }
            }

            // Entitlements are only fetched online; the else branch below is the offline path.
            if (_networkUtils.isOnline()) {
                // Tracks updates made from the entitlements; those are persisted right away.
                boolean foliosUpdated = false;
                
                try {
                    List<Entitlement> entitlements = _entitlementService.getEntitlements();

                    if (entitlements != null) {
                        for (Entitlement entitlement : entitlements) {
                            Collection<Folio> folios = integratorFolios.get(entitlement.productId);
                            
                            if (!folios.isEmpty()) {
                                for (Folio folio : folios) {
                                    FolioDescriptor descriptor = new FolioDescriptor();

                                    descriptor.id = folio.getId();
                                    descriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
                                    descriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                                    descriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
                                    // The update call comes before the || so it always runs; with
                                    // the operands swapped, once foliosUpdated were true every
                                    // later folio would be skipped.
                                    foliosUpdated = folio.updateWith(_key, descriptor) || foliosUpdated;
                                }
                                
                                // Removing the id leaves in the multimap only folios with no
                                // matching entitlement. If a later entitlement repeats this id, it
                                // finds an empty collection and is logged as not found.
                                integratorFolios.removeAll(entitlement.productId);
                            }
                            else {
                                // An entitlement whose product id matches no folio is logged and
                                // otherwise ignored.
                                DpsLog.e(
                                    DpsLogCategory.AUTHENTICATION,
                                    "A pending update for folio with product id %s" + "could not complete because the folio " + "could not be found.",
                                    entitlement.productId
                                );
                            }
                        }
                        
                        // Clear the entitlement type of the remaining folios, which have no entitlement in the current session.
                        for (Folio folio : integratorFolios.values()) {
                            FolioDescriptor descriptor = new FolioDescriptor();

                            descriptor.id = folio.getId();
                            descriptor.entitlementType = "";
                            // Unlike clearIntegratorEntitlements, this clears every entitlement
                            // type, not just "integrator".
                            foliosUpdated = folio.updateWith(_key, descriptor) || foliosUpdated;
                        }

                        if (foliosUpdated) {
                            // If the service returns null, nothing is cleared and nothing is
                            // persisted.
                            _libraryModel.persist();
                        }
                    }
                }
                catch (EntitlementException e) {
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "exception while trying to get entitlements.");
                    
                    // foliosUpdated may already be true if the exception struck after some folios
                    // were updated, so those partial changes are still persisted.
                    if (clearIntegratorEntitlements(integratorFolios.values()) || foliosUpdated) {
                        needToPersist = true;
                    }
                }
            }
            else if (clearIntegratorEntitlements(integratorFolios.values())) {
                needToPersist = true;
            }

            if (needToPersist) {
                _libraryModel.persist();
            }
        }
    }
    
    // Privates
    private void doWorkForAdobeContentViewer() throws Throwable
    {
        // List of folio to delete.
        List<Folio> foliosToDelete = new ArrayList<>();
        
        // Every folio is checked here, including free ones and those with no product id.
        for (Folio folio : _libraryModel.getFolios().values()) {
            Operation operation = folio.getCurrentStateChangingOperation();
            
            // If the current state-changing operation of the folio is a download, then cancel it.
            if (operation instanceof BaseFolioDownload) {
                operation.cancel();
            }

            // If the folio is not installed yet, we will delete it.
            if (!folio.isInstalled()) {
                foliosToDelete.add(folio);
            }
        }
        
        // If we found folio to delete
        if (foliosToDelete.size() > 0) {
            // We remove them from the library model
            _libraryModel.removeFolios(_key, foliosToDelete);
            // The next update applies the whole feed again, bringing them back
            _libraryModel.setServerLastModifiedDate(_key, null);
            
            // We persist the updated library model
            _libraryModel.persist();
            
            // We unpersist each removed folio after the library model update succeed
            for (Folio folio : foliosToDelete) {
                folio.unpersist();
            }
        }
    }
    
    /**
     * Returns true if at least one folio reported a change; an empty collection returns false.
     */
    private boolean clearIntegratorEntitlements(Collection<Folio> folios)
    {
        boolean folioWasUpdated = false;
        
        for (Folio folio : folios) {
            // Get the entitlement type name of the folio.
            String entitlementType = folio.getEntitlementType();

            // If the entitlement type is an integrator folio, then update the folio to have no entitlement.
            if ("integrator".equals(entitlementType)) {
                FolioDescriptor descriptor = new FolioDescriptor();

                descriptor.id = folio.getId();
                descriptor.entitlementType = "";
                folioWasUpdated = folio.updateWith(_key, descriptor) || folioWasUpdated;
            }
        }
        
        return folioWasUpdated;
    }
}
