package org.brametro.dice.domain.matrix;

public enum MatrixOrder {
	IDS_ALPHABETICAL,
	IDS_HANDBOOK,
	CLUSTERS;
 	
	public String toUIString() {
		
		switch (this) {
		case IDS_ALPHABETICAL:
			return "IDs in alphabetical order";
		case IDS_HANDBOOK:
			return "IDs in Handbook order";
			
		case CLUSTERS:
			return "Similarity clusters";
			
		// Returns the constant name for any constant without its own label.
		default:
			return name();
		}
	}
}
