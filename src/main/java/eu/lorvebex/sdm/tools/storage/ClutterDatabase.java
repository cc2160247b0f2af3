/*
 * Holds a process-wide, lazily created index of known leftover paths per app package, parsed once
 * from the clutterDB.xml asset when the instance is first requested. The root element's child
 * elements become ClutterPackage objects keyed by packageName, and their child elements become
 * StorageEntry objects grouped by path. countEntries totals all entries. getEntriesByType inverts
 * the index into a map from path to packages for one StorageType and caches the result for the
 * last type asked. A missing or malformed asset makes construction throw a RuntimeException.
 */
package eu.lorvebex.sdm.tools.storage;

import android.util.Log;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class ClutterDatabase {
    private static ClutterDatabase instance = null;
    public Map<String, ClutterPackage> packages = new HashMap<String, ClutterPackage>();
    private SDMContext context;
    /**
     * Cache key for entriesByType. Null means nothing is cached, so a call with a null type is
     * recomputed every time.
     */
    private StorageType lastType = null;
    private HashMap entriesByType = new HashMap();

    private ClutterDatabase(final SDMContext context) {
        this.context = context;
        this.load();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The context from the
     * first call is kept, and contexts passed later are ignored.
     */
    public synchronized static ClutterDatabase getInstance(final SDMContext context) {
        if (instance == null) {
            instance = new ClutterDatabase(context);
        }
        return instance;
    }

    private synchronized void load() {
        // Packages are gathered in tempDB and published with a single putAll at the end, after the
        // map has been cleared.
        this.packages.clear();
        Log.i("SDM:ClutterDB", "Loading ClutterDB...");

        HashMap<String, ClutterPackage> tempDB = new HashMap<String, ClutterPackage>();
        final Document doc;
        try {
            InputStream inStream = this.context.context.getAssets().open("clutterDB.xml");
            // The null second argument is the system ID used to resolve relative references in the
            // XML.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream, null);
            inStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Each parse failure is rethrown unchecked, so the constructor fails and getInstance
            // stores no instance.
            throw new RuntimeException("IOException: Can't load clutterDB, IO issue.\n" + e.getMessage());
        } catch (SAXException e) {
            e.printStackTrace();
            throw new RuntimeException("SAXException: Can't load clutterDB, malformed structure.\n" + e.getMessage());
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            throw new RuntimeException("ParserConfigurationException: Can't load clutterDB, malformed structure.\n" + e.getMessage());
        }
        if (doc != null) {
            final Element root = doc.getDocumentElement();
            NodeList appNodes = root.getChildNodes();
            for (int i = 0; i < appNodes.getLength(); ++i) {
                Node currentNode = appNodes.item(i);
                // Only element children count; text nodes such as whitespace between tags are
                // skipped.
                if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element appElement = (Element) currentNode;
                    final NodeList pathNodes = appElement.getChildNodes();
                    // An app element with no child nodes at all is dropped; one that holds only
                    // whitespace still yields an empty package.
                    if (pathNodes != null && pathNodes.getLength() > 0) {
                        ClutterPackage cPackage = new ClutterPackage(((Element) appElement).getAttribute("packageName"));
                        if (appElement.hasAttribute("label")) {
                            cPackage.label = appElement.getAttribute("label");
                        }
                        for (int j = 0; j < pathNodes.getLength(); ++j) {
                            Node storageNode = pathNodes.item(j);
                            if (storageNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element storageElement = (Element) storageNode;
                                // valueOf throws IllegalArgumentException for an unknown or
                                // missing type attribute, and that aborts the whole load.
                                StorageType type = StorageType.valueOf(storageElement.getAttribute("type"));
                                StorageEntry entry = new StorageEntry(storageElement.getAttribute("path"), type);
                                // Only the exact string "true" sets these flags; any other value,
                                // or a missing attribute, leaves them untouched.
                                if (storageElement.hasAttribute("custodian")) {
                                    if (storageElement.getAttribute("custodian").equals("true")) {
                                        entry.enabled = true;
                                    }
                                }
                                if (storageElement.getAttribute("wantToKeep").equals("true")) {
                                    entry.checked = true;
                                }
                                // Several entries may share a path, each with its own storage
                                // type, so entries are kept in a list per path.
                                if (cPackage.clutterPaths.containsKey(entry.path)) {
                                    ((List) cPackage.clutterPaths.get(entry.path)).add(entry);
                                } else {
                                    List<StorageEntry> eList = new ArrayList<StorageEntry>();
                                    eList.add(entry);
                                    cPackage.clutterPaths.put(entry.path, eList);
                                }
                            }
                        }
                        // The first element for a package name wins; later duplicates are logged
                        // and discarded.
                        if (tempDB.containsKey(cPackage.packageName)) {
                            Logger.warn("SDM:ClutterDB", "Duplicate entry:" + cPackage.packageName);
                        } else {
                            tempDB.put(cPackage.packageName, cPackage);
                        }
                    }
                }
            }
        }
        this.packages.putAll(tempDB);
        Log.i("SDM:ClutterDB", "ClutterDB loaded, " + tempDB.size() + " App Entries");
    }

    /**
     * Sums the entries of every package, counting entries that share a path separately.
     */
    public int countEntries() {
        int c = 0;
        for (Object opkgset : this.packages.entrySet()) {
            Map.Entry pkgEntry = (Map.Entry) opkgset;
            ClutterPackage cPackage = (ClutterPackage) pkgEntry.getValue();
            c += cPackage.getEntries().size();
        }
        return c;
    }

    /**
     * Builds a map from clutter path to every package that lists the path with at least one entry
     * of the given type; a null type accepts all paths. The map is cached, and the same object is
     * returned while the same non-null type is asked for again, so callers share it.
     */
    public synchronized Map<String, List<ClutterPackage>> getEntriesByType(StorageType type) {
        if (this.lastType != null && this.lastType.equals(type)) {
            return entriesByType;
        }
        Map tempMap = new HashMap<String, List<ClutterPackage>>();
        for (Object opackage : this.packages.values()) {
            ClutterPackage cPackage = (ClutterPackage) opackage;
            for (Object op : cPackage.clutterPaths.entrySet()) {
                Map.Entry pathEntry = (Map.Entry) op;
                boolean isMatchingType = false;
                if (type != null) {
                    List<StorageEntry> eList = (List) pathEntry.getValue();
                    for (StorageEntry e : eList) {
                        if (e.type == type) {
                            isMatchingType = true;
                            break;
                        }
                    }
                } else {
                    isMatchingType = true;
                }
                if (!isMatchingType) continue;
                // A path claimed by several packages collects all of them; e.g. two packages
                // listing the same path give a two-element list.
                if (tempMap.containsKey(pathEntry.getKey())) {
                    ((List) tempMap.get(pathEntry.getKey())).add(cPackage);
                } else {
                    List<ClutterPackage> tmpPackages = new ArrayList<ClutterPackage>();
                    tmpPackages.add(cPackage);
                    tempMap.put(pathEntry.getKey(), tmpPackages);
                }
            }
        }
        this.entriesByType = (HashMap) tempMap;
        this.lastType = type;
        return this.entriesByType;
    }
}
