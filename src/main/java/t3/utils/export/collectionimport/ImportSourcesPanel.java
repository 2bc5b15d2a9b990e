/*
 * Shows the databases and collections found in a mongodump folder as a tri-state tree for
 * BsonFolderImportTab. populate re-runs the owner's folder check, then builds one DatabaseNode per
 * dump database, with CollectionNode children, in rootNodes, which the SourceTree shares. When
 * asked to mark existing selections, it reselects and renames nodes from the owner's saved
 * collection mappings and warns about mappings whose collections are gone. The owner reads the
 * selection queries and validationError when it builds units and validates.
 */
package t3.utils.export.collectionimport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.Platform;
import t3.utils.PromptUtils;
import t3.utils.TriState;
import t3.utils.export.DumpFileEntry;
import t3.utils.export.ImportSource;
import t3.utils.export.formatoptions.CollectionMapping;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;

@SuppressWarnings("WeakerAccess")
class ImportSourcesPanel extends Composite {
    SourceTree      sourceTree;

    /**
     * The same list object is handed to SourceTree.create, so populate refills it in place rather
     * than replacing it.
     */
    final List<DatabaseNode> rootNodes = new ArrayList<>();
    final BsonFolderImportTab owner;

    ImportSourcesPanel( final BsonFolderImportTab owner,   final Composite parent, final String sectionTitle ) {
        super( parent, SWT.NONE );
        this.owner = owner;

        setLayout( GridLayoutBuilder.create().columns( 1 ).margins( 0, 0 ).extendedMargins( 0, 0, 0, 0 ).build() );

        // An empty title means no heading label is created.
        if ( !sectionTitle.isEmpty() ) {
            final Label label = new Label( this, SWT.NONE );
            label.setLayoutData( LayoutDataBuilder.fillDefaults().grab( true, false ).build() );
            label.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );
            label.setText( sectionTitle );
        }

        createContent( this );
    }

    /**
     * Populates the source tree with db & collection information
     */
    protected void populate(final String dumpPath, final boolean markExisting ) {
        // Checked before clearing, so the tree is expanded only on its first fill.
        final boolean firstRun = rootNodes.isEmpty();
        rootNodes.clear();
        // Refreshes owner.bsonFiles for this path; the returned error text is not used, and the
        // tree is built from whatever bsonFiles holds afterwards.
        this.owner.validateFolder(dumpPath);
        // Only collection entries become tree nodes.
        List<DumpFileEntry> collectionsToArchive = owner.bsonFiles.stream().filter(ImportSource::isCollection).collect( Collectors.toList());

        final Map<String, DatabaseNode> dbNodes = new LinkedHashMap<>();

        // Distinct (database name, path) pairs in first-seen order; entries shop/a, shop/b and
        // admin/c give two DatabaseNodes, shop and admin.
        new LinkedHashSet<>( collectionsToArchive
                .stream()
                .map( x -> new Pair<>( x.getDumpDatabaseName(), x.getDatabasePath() ) )
                .collect( Collectors.toCollection( LinkedHashSet::new ) )
        ).forEach( x -> dbNodes.put( x.getFirst(), new DatabaseNode( x.getFirst(), markExisting ? TriState.FALSE : TriState.TRUE, x.getSecond() ) ) );

        // The new node is not kept here; its constructor receives the parent DatabaseNode, and the
        // nodes are read back later through getCollections.
        collectionsToArchive.forEach( p -> new CollectionNode( p.getCollectionName(),
                dbNodes.get( p.getDumpDatabaseName() ),
                p.getFilePath(),
                markExisting ? TriState.FALSE : TriState.TRUE ) );

        if (markExisting) {
            final Map<String,CollectionMapping> expectedSelections = owner.collectOptionsByKey();

            // mark as selected if present in the selection (and remove those that were found)
            for ( DatabaseNode dbNode : dbNodes.values() ) {
                int found = 0;
                List<CollectionNode> nodes = dbNode.getCollections();
                for (CollectionNode p : nodes ) {
                    // Entries are removed when matched, so whatever is left afterwards is a
                    // mapping whose collection is missing; for example, the key "shop.orders".
                    final CollectionMapping fo = expectedSelections.remove(dbNode.getSourceName() + "." + p.getSourceName());
                    if (fo != null) {
                        found++;
                        p.setSelection( TriState.TRUE );
                        // The node takes the mapped target collection name.
                        p.rename(fo.getCollectionName());

                        if (!(fo.getDatabaseName().equals(dbNode.getName()))) {
                            // mapped different than same name
                            dbNode.rename(fo.getDatabaseName());
                        }
                    }
                }

                // All collections matched gives TRUE, some gives MIDDLE and none gives FALSE; two
                // of three matched gives MIDDLE.
                if (found == nodes.size()) {
                    dbNode.setSelection( TriState.TRUE );

                } else if (found > 0) {
                    dbNode.setSelection( TriState.MIDDLE );

                } else {
                    dbNode.setSelection( TriState.FALSE );
                }
            }

            // anything not removed was not in the selection anymore
            if (!expectedSelections.isEmpty()) {
                final StringBuilder message = new StringBuilder();
                message.append("The following previously selected collections can no longer be found in the ");
                message.append("specified BSON dump folder. They will not be part of the import when it is run:\n");

                for ( final CollectionMapping op : expectedSelections.values()) {
                    message.append('\n');
                    message.append(op.toString());
                }

                //noinspection Convert2Lambda
                this.getDisplay().asyncExec( new Runnable() {
                         @Override
                         public void run() {
                             // The panel or shell may be disposed by the time the runnable
                             // executes.
                             if((isDisposed()) || getShell().isDisposed()) {
                                 return;
                             }

                             MessageDialogs.openWarning(getShell(), "Missing Collections", message.toString());
                         }
                     }
                );
            }
        }

        rootNodes.addAll( dbNodes.values() );

        if ( firstRun ) {
            sourceTree.expandAll();
        }
        sourceTree.refresh();
    }

    /**
     * true if every database and collection is fully selected and valid
     */
    boolean allValid() {
        // Every database and collection must be TRUE and valid; an empty tree makes this true.
        return rootNodes.stream().flatMap( r -> Stream.concat( Stream.of( r ), r.getCollections().stream() ) )
                .allMatch( x -> x.getSelection().equals( TriState.TRUE ) && x.isValid() );
    }

    /**
     * returns all selected collections (leaf nodes) that should be be imported
     */
    Stream<CollectionNode> selectedCollections() {
        // MIDDLE counts as selected; only FALSE collections are left out.
        return rootNodes.stream()
                .flatMap( db -> db.getCollections().stream() )
                .filter( col -> !col.getSelection().equals( TriState.FALSE ) );
    }

    /**
     * the databases (root nodes) that should be imported
     */
    Stream<DatabaseNode> selectedDatabases() {
        // Only fully selected databases that are valid and importable are included.
        return rootNodes.stream()
                .filter( db -> db.getSelection().equals( TriState.TRUE ) )
                .filter( SourceTreeNode::isValid )
                .filter( SourceTreeNode::isImportable );
    }

    /**
     * returns all selected items that should be imported
     * these are items as fully selected nodes but their child collections, plus the individually selected collections
     */
    Stream<SourceTreeNode> selectedItems() {
        // With shop fully selected (orders, users) and logs holding only events selected, the
        // result is shop and logs.events; collections of a listed database are not repeated.
        final List<DatabaseNode> databases = selectedDatabases()
                .collect( Collectors.toList() );
        return Stream.concat(
                databases.stream(),
                selectedCollections().filter( coll -> !databases.contains( coll.getParent() ) ) );
    }

    /**
     * true is any collection is selected
     */
    boolean hasSelection() {
        return selectedCollections().findFirst().isPresent();
    }

    /**
     * returns info, why the selection is not valid. Empty String means, no error.
     */
    public String validationError() {
        // Checks run in order: no selection, invalid database names, invalid collection names,
        // duplicate targets; only the first failure is reported.
        if ( !hasSelection() ) {
            return "At least one collection must be included into the import";
        }

        // A database is reported only if it is not FALSE, its node is invalid and its name fails
        // validateDatabaseName.
        List<String> invalidTargetDbs = rootNodes
                .stream()
                .filter( db -> !db.getSelection().equals( TriState.FALSE ) )
                .filter( db -> !db.isValid() )
                .map( SourceTreeNode::getName )
                .filter( dbName -> !PromptUtils.validateDatabaseName( dbName ).isEmpty() )
                .collect( Collectors.toList() );

        if ( invalidTargetDbs.size() > 1 ) {
            return "The following database names are invalid: " + String.join( ", ", invalidTargetDbs );
        }
        if ( invalidTargetDbs.size() == 1 ) {
            return "Database name " + invalidTargetDbs.get( 0 ) + " is invalid";
        }

        List<String> invalidTargetCollections = selectedCollections()
                .filter( col -> !col.isValid() )
                .filter( coll -> !PromptUtils.validateCollectionName( coll.getName() ).isEmpty() )
                .map( CollectionNode::toString )
                .collect( Collectors.toList() );

        if ( invalidTargetCollections.size() > 1 ) {
            return "The following collection names are invalid: " + String.join( ", ", invalidTargetCollections );
        }
        if ( invalidTargetCollections.size() == 1 ) {
            return "Collection name " + invalidTargetCollections.get( 0 ) + " is invalid";
        }

        // Returns "" when no two selected collections share a target namespace.
        return duplicateTargets(selectedCollections()
                .map( SourceTreeNode::toImportSource ) )
                .orElse( "" );
    }

    /**
     * Only TRUE collection entries are counted, and each repeat after the first is listed; two
     * collections both mapped to shop.orders give "Duplicate target(s):\n\tshop.orders\n".
     */
    private Optional<String> duplicateTargets( final Stream<ImportSource> targets ) {
        final HashSet<Pair<String, String>> usedNamespaces = new HashSet<>();
        final StringBuilder diagnostics = new StringBuilder();

        targets
                .filter( ImportSource::isCollection )
                // skip entries that are not selected
                .filter( f -> f.getSelection() == TriState.TRUE )
                .forEach( x -> {
                    final Pair<String, String> ns = new Pair<>( x.getDatabaseName(), x.getCollectionName() );
                    if ( usedNamespaces.contains( ns ) ) {
                        diagnostics.append( "\t" )
                                .append( ns.getFirst() ).append( "." ).append( ns.getSecond() ).append( "\n" );
                    } else {
                        usedNamespaces.add( ns );
                    }
                } );

        if ( diagnostics.length() > 0 ) {
            return Optional.of( "Duplicate target(s):\n" + diagnostics.toString() );
        } else {
            return Optional.empty();
        }
    }


    protected void createContent( Composite mainComposite ) {
        createTree( mainComposite );

    }

    void createTree( final Composite parent ) {

        sourceTree = SourceTree.create( parent, rootNodes );

        sourceTree.setLayoutData( LayoutDataBuilder.fillDefaults().grab( true, true).build() );

        // In SWT text a doubled ampersand shows one literal "&"; a single "&" is used on Windows
        // when theming is enabled.
        sourceTree.setTitle( "Available databases " + ( Platform.isWindows() && ThemeSettings.INSTANCE.isEnabled() ? "&" : "&&" ) + " collections" );

        // Any change in the tree marks the owning tab dirty.
        sourceTree.addChangeListener( node -> owner.markDirty() );

    }

    /**
     * reloads the source section
     * @param initialSelect set initial selection?
     */
    public void reloadSources(boolean initialSelect) {
        // Always reloads from the owner's current importLabel.
        this.populate(owner.importLabel, initialSelect);
    }
}
