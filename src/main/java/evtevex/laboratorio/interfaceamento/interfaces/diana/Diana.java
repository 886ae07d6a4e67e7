package evtevex.laboratorio.interfaceamento.interfaces.diana;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Essa classe define as implementações específicas de cada equipamento
 * Como regras de visualização nas abas Pendentes, Prontos, Alarmes, etc,
 * status de exame não comum à interfaceamento genérico, etc
 */
public class Diana extends AbstractASTMInterfaceamento {

    public Diana(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // Built only on the first call; later calls return the same tab.
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        // Built once, but the results-available button is turned off on every call, including when
        // the tab already exists.
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Unlike the other tabs, Prontos is rebuilt on every call. The exam list of the previous
        // instance is kept here and put back into the new one at the end, so a rebuild keeps the
        // rows already shown. On the first call, null is passed on.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }

        examesProntos = new AbaDefaultProntos(parent, this);

        // The four blood typing columns are inserted right after the Exame column, in this order.
        // For example, if Exame is at 3, Grupo lands at 4 and PIC at 7.
        int index = examesProntos.getColIndice("Exame");
        // Adiciona colunas de tipagem sanguínea
        examesProntos.addColVisivel(++index, "Grupo", "tipagem_sanguinea_grupo", false);
        examesProntos.addColVisivel(++index, "Fator Rh", "tipagem_sanguinea_fator_rh", false);
        examesProntos.addColVisivel(++index, "PDC", "tipagem_sanguinea_coombs_direto", false);
        examesProntos.addColVisivel(++index, "PIC", "tipagem_sanguinea_coombs_indireto", false);
        // The index is read again from Exame so the four widths of 55 fall on the four columns
        // just inserted. Columns and widths must stay equal in count and order.
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 55);
        examesProntos.forceColSize(++index, 55);
        examesProntos.forceColSize(++index, 55);
        examesProntos.forceColSize(++index, 55);
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        // A new exceptions tab is returned on each call; nothing is cached.
        return new AbaExcecoes(parent, this);
    }

    /**
     * This equipment has no logo, so callers always get null.
     */
    public ImageIcon getLogoEquipamento() {
        return null;
    }

    @Override
    public String getName() {
        return "Diana";
    }

    @Override
    public boolean isAutoEnvio() {
        // Indica se a interface envia automaticamente as requisições para a aba Pendentes
        // Se for falso, as requisições ficam na aba Não Enviados, e o usuário deve
        // solicitar o envio das mesmas via botão da aba Não Enviados
        return true;
    }

    @Override
    public boolean isContadorEnvio() {
        // Indica se existe linha-de-comando que configura o avançar da leitura da amostra
        return false;
    }

    @Override
    public boolean isContadorCelula() {
        // Indica se existe linha-de-comando que configura o número de células
        // que o equipamento irá ler
        return false;
    }

    /**
     * Indica a possibilidade da adição de uma nova coluna que indica a presença de exceção
     * na identificação do exame
     * @return False - Não possui tratamento para exceção durante a identificação
     * True - Possui tratamento para exceção durante a identificação (Ex.: Hemograma diferencial e morfológico)
     */
    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }
}
