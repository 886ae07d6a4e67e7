/*
 * Sets up the Selectra Flexor as an ASTM interface and builds the screen tabs it shows. The
 * not-sent, pending and ready tabs are created on first request and reused afterwards. The
 * exceptions tab is built anew on every call. The flags report automatic sending and importing,
 * with no send or cell counters.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectraflexor;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class SelectraFlexor extends AbstractASTMInterfaceamento {

    //PASSA O FRAME PRINCIPAL PARA O OBJETO INTERFACEAMENTO
    public SelectraFlexor(javax.swing.JFrame parent) {
        super(parent);
    } //SELECTRAFLEXOR

    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null) {
            //GET DA ABA PARA TRATAR EXAMES QUE NÃO FORAM ENVIADOS
            examesNaoEnviados = new AbaNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    } //GETABANAOENVIADOS

    /**
     * The pending tab is created once, but its result button is switched off on every call.
     */
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            //GET DA ABA PARA TRATAR EXAMES PENDENTES
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    } //GETABAPENDENTES

    /**
     * On the first call the ready tab is created with no exam list to restore. On later calls the
     * tab's current exams are read and set back after the button is switched off. This keeps the
     * list across repeated calls.
     */
    public PanelAbaAbstrata getAbaProntos() {
        //GET DA ABA PARA TRATAR EXAMES PRONTOS
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaProntos(parent, this);
            // Four hidden columns are inserted one after another straight after the "Exame"
            // column: qualitative, qualitative repeat, quantitative and quantitative repeat. Their
            // index is read again so the same four positions can be fixed at 50 wide.
            int index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
            examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);

            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
        }
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    } //GETABAPRONTOS

    /**
     * Each call returns a new tab instance, unlike the other getters.
     */
    public AbaExcecoes getAbaExcecoes() {
        //GET DA ABA PARA TRATAR EXCEÇÕES
        return new AbaExcecoes(parent, this);
    } //GETABAEXCECOES

    public String getName() {
        return "Selectra Flexor";
    } //GETNAME

    public boolean isAutoEnvio() {
        return true;
    } //ISAUTOENVIO

    public boolean isContadorEnvio() {
        return false;
    } //ISCONTADORENVIO

    public boolean isContadorCelula() {
        return false;
    } //ISCONTADORCELULA

    public boolean isPesquisaExamesComExcecao() {
        return false;
    } //ISPESQUISAEXAMESCOMEXCECAO

    public boolean isAutoImportador() {
        return true;
    } //ISAUTOIMPORTADOR
} //class SelectraFlexor
