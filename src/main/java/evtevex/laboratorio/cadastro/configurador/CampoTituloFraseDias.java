/*
 * Read-only text field that collects day entries and displays their days as one comma-separated
 * line. The list and the text change only together, through adding or clearing.
 */
package evtevex.laboratorio.cadastro.configurador;

import evtevex.util.Funcoes;
import evtevex.util.TTextField;

import java.util.ArrayList;

class CampoTituloFraseDias extends TTextField {

    ArrayList<DiaTituloFraseDTO> dias = new ArrayList<>();

    public CampoTituloFraseDias() {
        setEditable(false);
    }

    public void adicionarDias(DiaTituloFraseDTO dia) {
        dias.add(dia);
        atualizarTexto();
    }

    /**
     * This returns the live list, so changes made through it do not update the displayed text
     * until the next add or clear.
     */
    public ArrayList<DiaTituloFraseDTO> getDias() {
        return dias;
    }

    private void atualizarTexto() {
        String texto = "";
        for(DiaTituloFraseDTO d : dias) {
            // The separator goes before every day except the first, so days A then B show as "A,
            // B".
            if(!Funcoes.textoVazio(texto)) {
                texto+=", ";
            }
            texto+=d.getDia();
        }
        setText(texto);
    }

    public boolean valido() {
        return !dias.isEmpty();
    }

    public void limparDias() {
        dias.clear();
        atualizarTexto();
    }
}
