/*
 * Pairs a requisition with a space-separated list of exams. Two lines are equal when the
 * requisitions match ignoring case and each exam of either list appears in the other, ignoring
 * case and order. For example, requisition "R1" with "A B" equals "r1" with "b a a", because
 * duplicates do not matter.
 */
package evtevex.laboratorio.interfaceamento;

class LinhaErroAutoEnvio {
    
    private String requisicao;
    private String exames;
    
    public LinhaErroAutoEnvio(String requisicao, String exames){
        this.requisicao = requisicao;
        this.exames = exames;
    }

    @Override
    public boolean equals(Object o) {
        
        LinhaErroAutoEnvio l = (LinhaErroAutoEnvio)o; 
        
        if (l == null || !l.requisicao.equalsIgnoreCase(requisicao)) 
            return false;
            
        // Both lists are checked in both directions, so each must be contained in the other.
        String[] exa1 = l.exames.split(" ");
        String[] exa2 = exames.split(" ");
        
        boolean aux = false;
        for(String s1 : exa1){
            aux = false;
            for(String s2 : exa2){
                if (s1.equalsIgnoreCase(s2)) {
                    aux = true;
                    break;
                }
            }
            if (!aux) return aux;
        }
        
        for(String s2 : exa2){
            aux = false;
            for(String s1 : exa1){
                if (s2.equalsIgnoreCase(s1)) {
                    aux = true;
                    break;
                }
            }
            if (!aux) return aux;
        }
        
        return aux;
    }
}
