package cobblemon.snap.tasks;

/**
 * Types of actions that can trigger a task.
 */
public enum TaskTriggerType {
    PHOTO_SPECIES,           // Capture specific species
    PHOTO_ANY,               // Capture any Pokémon
    PHOTO_SHINY,             // Capture shiny Pokémon
    PHOTO_LEGENDARY,         // Capture any legendary
    PHOTO_MEGA,              // Capture any mega-evolution
    PHOTO_DYNAMAX,           // Capture dynamaxed Pokémon
    PHOTO_GIGANTAMAX,        // Capture gigantamaxed Pokémon
    PHOTO_SLEEPING,          // Capture sleeping Pokémon
    PHOTO_POSE,              // Capture Pokémon in specific pose
    PHOTO_ACTIVITY,          // Capture Pokémon doing activity
    COMPLETE_PERCENT,        // Complete X% of Pokédex for species
    COLLECT_ITEM,            // Submit items
    CAPTURE_SPECIES,         // Catch specific species
    DEFEAT_SPECIES           // Defeat wild species
}
