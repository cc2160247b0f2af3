/*
 * Builds one shared registry of hidden cache rules from the bundled asset HCDB.xml, grouped first
 * by package name and then by storage area. The first getInstance call creates the single
 * instance, and the constructor parses the asset right away. Later calls return that instance and
 * ignore their context argument. load fills a temporary map and copies it into caches only at the
 * end, so a missing or malformed asset leaves caches empty. countCaches walks the nested maps to
 * total the stored rules.
 */
package eu.lorvebex.sdm.tools.hiddencache;

import android.util.Log;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class HiddenCacheDatabase {
    /**
     * Keyed by the packageName attribute of each top-level element, with one PackageCaches per
     * distinct name.
     */
    public final Map<String, PackageCaches> caches;
    private static HiddenCacheDatabase instance;
    private final SDMContext context;

    private HiddenCacheDatabase(final SDMContext context) {
        this.caches = new HashMap<>();
        this.context = context;
        this.load();
    }

    /**
     * Synchronized so that two concurrent first calls cannot build two instances.
     */
    public static synchronized HiddenCacheDatabase getInstance(final SDMContext context) {
        if (HiddenCacheDatabase.instance == null)
            HiddenCacheDatabase.instance = new HiddenCacheDatabase(context);
        return HiddenCacheDatabase.instance;
    }

    private synchronized void load() {
        int amount = 0;
        // Cleared first so that a repeated load does not keep rules from an earlier run.
        this.caches.clear();
        Log.i("SDM:HCDB", "Loading HCDB...");
        final HashMap<String, PackageCaches> cachesMap = new HashMap<>();
        Document doc = null;
        try {
            final InputStream in = this.context.context.getAssets().open("HCDB.xml");
            final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(in, null);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        // When opening or parsing the asset failed, doc stays null and the database ends up with
        // no entries.
        if (doc != null) {
            // Expects a root element whose element children are packages, each holding rule
            // elements; the node-type checks skip text and comment nodes.
            final NodeList list = doc.getDocumentElement().getChildNodes();
            for (int x = 0; x < list.getLength(); ++x) {
                final Node node = list.item(x);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element packageElement = (Element) node;
                    NodeList packageNodes = packageElement.getChildNodes();
                    // A package element with no child nodes is dropped. One holding only
                    // whitespace text passes this check but yields a PackageCaches with no rules.
                    if (packageNodes != null && packageNodes.getLength() > 0) {
                        final PackageCaches packageCaches = new PackageCaches(packageElement.getAttribute("packageName"));
                        for (int y = 0; y < packageNodes.getLength(); ++y) {
                            final Node targetNode = packageNodes.item(y);
                            if (targetNode.getNodeType() == Node.ELEMENT_NODE) {
                                final Element targetElement = (Element) targetNode;
                                // valueOf needs the location attribute to spell a CacheLocation
                                // constant exactly, for example SDCARD; a missing or different
                                // value throws IllegalArgumentException.
                                final CacheRule rule = new CacheRule(targetElement.getAttribute("targetRegex"), CacheLocation.valueOf(targetElement.getAttribute("location")));
                                // Rules are grouped by location, and the list is created the first
                                // time a location appears for this package.
                                List<CacheRule> ruleslist = packageCaches.caches.get(rule.location);
                                if (ruleslist == null) {
                                    ruleslist = new ArrayList<CacheRule>();
                                    packageCaches.caches.put(rule.location, ruleslist);
                                }
                                ruleslist.add(rule);
                                // amount also counts the rules of a duplicate package that is
                                // discarded below, so the logged total can be higher than
                                // countCaches.
                                ++amount;
                                // In this mode the pattern is compiled right away
                                if (SDMContext.isDebugMode()) rule.getPattern();
                            }
                        }
                        // The first package element with a given name wins; later ones are logged
                        // and their rules dropped.
                        if (cachesMap.containsKey(packageCaches.packageName)) Logger.warn("SDM:HCDB", "Duplicate entry:" + packageCaches.packageName);
                        else cachesMap.put(packageCaches.packageName, packageCaches);
                    }
                }
            }
        }
        this.caches.putAll(cachesMap);
        Log.i("SDM:HCDB", "HCDB loaded, " + amount + " hidden caches.");
    }

    /**
     * Adds up the list sizes across all packages and locations; for example, two packages with 3
     * and 2 rules give 5.
     */
    public final int countCaches() {
        int i = 0;
        for (final Map.Entry<String, PackageCaches> e : this.caches.entrySet())
            for (final List<CacheRule> ls : e.getValue().caches.values()) i += ls.size();
        return i;
    }
}
