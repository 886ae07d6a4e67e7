/*
 * Read-only text field that holds a title and a phrase and shows them together as "title |
 * phrase". Each setter stores its value and then rebuilds the displayed text.
 */
package evtevex.laboratorio.cadastro.configurador;

import evtevex.util.Funcoes;
import evtevex.util.TTextField;

class CampoTituloFrase extends TTextField {

    private String titulo = "";
    private String frase = "";

    public CampoTituloFrase() {
        setEditable(false);
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
        atualizarTexto();
    }

    public void setFrase(String frase) {
        this.frase = frase;
        atualizarTexto();
    }

    private void atualizarTexto() {
        setText(titulo + " | " + frase);
    }

    public String getTitulo() {
        return titulo;
    }

    public String getFrase() {
        return frase;
    }

    /**
     * Valid only when Funcoes.textoVazio reports neither the title nor the phrase as empty.
     */
    public boolean valido() {
        return !Funcoes.textoVazio(titulo) && !Funcoes.textoVazio(frase);
    }

}
