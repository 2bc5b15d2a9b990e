/*
 * Exercises User and Role against a MongoServer started for each test. Users are created, listed
 * and dropped within one database, and duplicate or missing users raise the server's command
 * error. Roles made with createRole are listed with their privileges.
 */
package t3.utils.auth.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoClient;
import com.mongodb.MongoCommandException;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;

class UsersAndRolesTest {

    private MongoServer server;
    private MongoClient client;

    @BeforeEach
    void start() {
        server = MongoStandIn.start();
        client = new MongoClient(new ServerAddress(server.getLocalAddress()));
    }

    @AfterEach
    void stop() {
        client.close();
        server.shutdownNow();
    }

    @Test
    void addsListsAndRemovesAUserOfOneDatabase() {
        MongoDatabase shop = client.getDatabase("shop");
        new User("ann", "shop", List.of(new Document("role", "read").append("db", "shop"))).create(shop, "secret");
        // A user of another database, which the shop listing must leave out and which must outlive
        // dropping shop's user.
        new User("bob", "crm", List.of()).create(client.getDatabase("crm"), "secret");

        List<User> users = User.list(shop);
        assertEquals(List.of("ann"), users.stream().map(User::getName).collect(Collectors.toList()));
        // Roles come back as documents, so their fields are read by key.
        assertEquals("read", users.get(0).getRoles().get(0).getString("role"));

        User.drop(shop, "ann");
        assertEquals(List.of(), User.list(shop));
        assertEquals(1, User.list(client.getDatabase("crm")).size());
    }

    @Test
    void aUserTwiceOrAMissingUserIsRefused() {
        MongoDatabase shop = client.getDatabase("shop");
        new User("ann", "shop", List.of()).create(shop, "secret");
        // The second create reuses a taken name and fails even with a different password.
        assertThrows(MongoCommandException.class, () -> new User("ann", "shop", List.of()).create(shop, "other"));
        // Dropping an unknown user fails rather than being ignored.
        assertThrows(MongoCommandException.class, () -> User.drop(shop, "nobody"));
    }

    @Test
    void listsTheRolesOfTheDatabaseWithTheirPrivileges() {
        MongoDatabase shop = client.getDatabase("shop");
        // The role is made with a raw createRole command, so Role.list is shown to read roles it
        // did not create; this one inherits read on shop and may insert into orders.
        shop.runCommand(new Document("createRole", "clerk").append("roles", List.of(new Document("role", "read").append("db", "shop")))
            .append("privileges", List.of(new Document("resource", new Document("db", "shop").append("collection", "orders"))
                .append("actions", List.of("insert")))));

        List<Role> roles = Role.list(shop);
        assertEquals(List.of("clerk"), roles.stream().map(Role::getName).collect(Collectors.toList()));
        assertEquals(List.of("insert"), roles.get(0).getPrivileges().get(0).getList("actions", String.class));
        // A database without roles lists none.
        assertEquals(List.of(), Role.list(client.getDatabase("crm")));
    }
}
