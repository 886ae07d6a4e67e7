/*
 * Each proximoElemento call clears the last result, reads the next segment from the shared
 * position pos, and returns it as an Elemento, so calls follow the path order. Once the path is
 * used up, every call returns an Elemento with all fields null.
 */
package evtevex.laboratorio.util.parsers.solucao.resultado;

// Percorre um caminho no formato Nome[:idNome=idValor]|Nome... elemento a elemento
class ParserElemento{

    private final String caminho;
    private String nome;
    private String idNome;
    private String idValor;
    private int pos;

    ParserElemento(String caminho){
        this.caminho = caminho;
        pos = -1;
    }

    Elemento proximoElemento(){
        nome = null;
        idNome = null;
        idValor = null;
        analisar();
        return new Elemento(nome, idNome, idValor);
    }

    private void analisar(){
        // For "Registro|Resultado:seq=1", the first call stops at '|' and gives "Registro". The
        // second reads "Resultado", sees ':' and reads "seq", then sees '=' and reads "1". An
        // empty segment leaves all three null.
        int posIni = proximo();
        if (pos > posIni){
            nome = caminho.substring(posIni, pos);
            if (isChar(':')){
                posIni = proximo();
                idNome = caminho.substring(posIni, pos);
            }
            if (isChar('=')){
                posIni = proximo();
                idValor = caminho.substring(posIni, pos);
            }            
        }
    }

    private int proximo(){
        int posIni = ++pos;
        while (!delimitador())
            pos ++;
        return posIni;
    }

    private boolean delimitador(){
        return pos >= caminho.length() || 
            caminho.charAt(pos) == '|' || 
            caminho.charAt(pos) == ':' ||
            caminho.charAt(pos) == '=';
    }
    
    private boolean isChar(char ch){
        return pos < caminho.length() && caminho.charAt(pos) == ch;
    }
    
}
