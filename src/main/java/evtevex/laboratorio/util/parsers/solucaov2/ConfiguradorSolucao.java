package evtevex.laboratorio.util.parsers.solucaov2;

import evtevex.laboratorio.util.parsers.db2.ConfiguradorDB;
import evtevex.laboratorio.util.parsers.db2.ParserImportacaoDB;
import evtevex.util.tabela.Registro;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * ConfiguradorSolucao - Interface de relacionamento entre exames
 */
public class ConfiguradorSolucao extends ConfiguradorDB {

    public ConfiguradorSolucao(Dialog pai, String codigoLabExterno) {
        super(pai, "Configuração para exames do Laboratório Solução", codigoLabExterno);
        // This screen shows the collection-region panel for this laboratory.
        panelRegiao.setVisible(true);
    }

    public ConfiguradorSolucao(Frame pai, String codigoLabExterno) {
        super(pai, "Configuração para exames do Laboratório Solução", codigoLabExterno);
        panelRegiao.setVisible(true);
    }

    /**
     * Cria uma nova instância de ConfiguradorSolucao
     *
     * @param pai Janela pai do tipo Frame ou Dialog
     * @param codigoLabExterno Código do laboratório externo
     * @return Uma nova instância de ConfiguradorSolucao, ou null se o pai não
     * for Frame nem Dialog
     */
    public static ConfiguradorSolucao novaInstancia(Object pai, String codigoLabExterno) {
        // Returns null when the parent is neither a Frame nor a Dialog.
        if (pai instanceof Frame) {
            return new ConfiguradorSolucao((Frame) pai, codigoLabExterno);
        } else if (pai instanceof Dialog) {
            return new ConfiguradorSolucao((Dialog) pai, codigoLabExterno);
        }
        return null;
    }

    /**
     * Invalid XML changes neither xmlSelecionado nor the selection. Otherwise the first row whose
     * cd_db equals the exam's is selected and scrolled into view. Its additional and
     * collection-region data are filled in, and the search stops there. Rows without a registro
     * are skipped.
     */
    @Override
    public void setXML(String xml) {
        if (ParserImportacaoDB.isXmlValido(xml)) {
            xmlSelecionado = xml;
            Registro exa = ParserImportacaoDB.getExame(xml, null, null);
            for (int i = 0; i < tableExa.getRowCount(); i++) {
                Registro reg = modExa.getRegistro(i);
                if (reg != null) {
                    if (exa.getString("cd_db").equals(reg.getValor("objExameDB", Registro.class).getString("cd_db"))) {
                        tableExa.setRowSelectionInterval(i, i);
                        tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));
                        atualizarDadosAdicionais(exa);
                        atualizarDadosRegiaoColeta(exa, false);
                        return;
                    }
                }
            }
        }
    }

}
