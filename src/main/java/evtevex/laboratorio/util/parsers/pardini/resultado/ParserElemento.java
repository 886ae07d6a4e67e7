/*
 * Splits a path string into segments separated by '|', where each segment has the form name,
 * name:idName, name=idValue or name:idName=idValue. Each proximoElemento call continues from the
 * shared cursor pos and returns the next segment. For "Exame:idExame=5|Valor", the first call
 * reads "Exame" (pos stops at ':' index 5), "idExame" (stops at '=' index 13) and "5" (stops at
 * '|' index 15). The second call yields "Valor". After the end of the path, or for an empty
 * segment, all three fields are null.
 */
package evtevex.laboratorio.util.parsers.pardini.resultado;

class ParserElemento {
    private final String caminho;

    private String nome;
    private String idNome;
    private String idValor;
    
    private int pos;
    
    ParserElemento(String caminho) {
        this.caminho = caminho;
        // Starts at -1 because proximo pre-increments, so the first scan begins at index 0.
        this.pos = -1;
    }
    
    Elemento proximoElemento() {
        nome = null;
        idNome = null;
        idValor = null;
        
        analisar();
        return new Elemento(nome, idNome, idValor);
    }

    private void analisar() {
        int posIni = proximo();
        
        // An empty token leaves nome, idNome and idValor null.
        if (this.pos > posIni) {
            this.nome = caminho.substring(posIni, this.pos);
            if (isChar(':')) {
                posIni = proximo();
                this.idNome = caminho.substring(posIni, this.pos);
            }
            if (isChar('=')) {
                posIni = proximo();
                this.idValor = caminho.substring(posIni, this.pos);
            }
        }
    }
    
    private int proximo() {
        // Skips the delimiter the previous scan stopped on, then advances until the next delimiter
        // or the end of the string.
        int posIni = ++this.pos;
        while (!delimitador()) {
            this.pos++;
        }
        return posIni;
    }
    
    private boolean delimitador() {
        return this.pos >= caminho.length()
                || caminho.charAt(this.pos) == '|'
                || caminho.charAt(this.pos) == ':'
                || caminho.charAt(this.pos) == '=';
    }
    
    private boolean isChar(char ch) {
        return this.pos < caminho.length() && caminho.charAt(this.pos) == ch;
    }

}
