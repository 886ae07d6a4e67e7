/*
 * Links a table name to the column that gives its highest code.
 */
package evtevex.laboratorio.util;

class Sequencia {
    
    String sequencia;
    String pk;
    
    public Sequencia(String sequencia, String pk) {
        
        this.sequencia = sequencia;
        this.pk = pk;
    }
}
