/*
 * Stand-in for Realm's io.realm.RealmConfiguration: names the in-memory database that
 * Realm.getInstance opens (one store per name). The store lives for one process only, so there is
 * never an older schema on disk: version, migration and the delete flag have nothing to act on.
 */
package io.realm;

public class RealmConfiguration {

    private final String realmFileName;

    private RealmConfiguration(String realmFileName) {
        this.realmFileName = realmFileName;
    }

    public String getRealmFileName() {
        return realmFileName;
    }

    public static class Builder {

        private String fileName = "default.realm";

        public Builder name(String filename) {
            // A null or empty name is kept here, where Realm's builder throws
            // IllegalArgumentException.
            fileName = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(fileName);
        }
    }
}
