package elmero.proguard;

/**
 * Marks the classes whose names and members an obfuscator must keep (read by reflection, such as
 * the data classes that the JSON and XML readers fill).
 */
public interface IProguard {
    /** Keeps the members of the class. */
    interface ProtectMembers extends IProguard {
    }

    /** Keeps the class and its members. */
    interface ProtectClassAndMembers extends IProguard {
    }

    /** Keeps the constructors of the class. */
    interface ProtectConstructs extends IProguard {
    }

    /** Keeps the class and its constructors. */
    interface ProtectClassAndConstruct extends IProguard {
    }
}
