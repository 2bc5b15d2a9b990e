/*
 * Lists user actions, each pairing a verb label (type) with the component it applies to, source or
 * target. The pairs are fixed per constant and read through the two getters.
 */
package app.eldanex.gui;

public enum ApplicableAction {
    
    CHANGE_SOURCE           ("Change",      "source"),
    
    /**
     * The only constant whose verb combines two actions; it still applies to the source.
     */
    CHANGE_MERGE_SOURCE    ("Change/merge", "source"),
    
    CHANGE_TARGET           ("Change",      "target"),
    
    SELECT_SOURCE           ("Select",      "source"),
    
    SELECT_TARGET           ("Select",      "target");
    
    private String type;
    
    private String applicableComponent;
    
    ApplicableAction(String type, String applicableComponent) {
        this.type = type;
        this.applicableComponent = applicableComponent;
    }
    
    public String getType() {
        return type;
    }
    
    public String getApplicableComponent() {
        return applicableComponent;
    }
    
}
