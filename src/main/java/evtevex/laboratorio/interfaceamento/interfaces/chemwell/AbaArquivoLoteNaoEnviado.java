/*
 * Sends requisitions from the not-yet-sent tab to the equipment through the first configured
 * equipment's InterfaceListener, either as a batch picked in an ExameLote dialog or as a single
 * table row. Both paths split each requisition code into a prefix of
 * ParametrosGerais.getDigitosTuboFilial() characters and the rest, queue it with
 * adicionarRequisicaoParaEnviar, then flush the queue with enviarRequisicoes. The batch path
 * matches each chosen entry against the rows of tabelaExames by code and tube, with a curve flag
 * that relaxes the tube match.
 */
package evtevex.laboratorio.interfaceamento.interfaces.chemwell;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class AbaArquivoLoteNaoEnviado extends AbaDefaultNaoEnviados {

    public AbaArquivoLoteNaoEnviado(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    /**
     * Método que faz coleta de acesso para envia um lote de exames para o equipamento.
     */
    @Override
    public void lote() {
        // The batch runs only when Acesso grants this permission code; otherwise nothing is shown
        // or sent.
        if (Acesso.getAcesso(1001001003L)) {
            if (this.exames != null) {
                if (this.exames.size() > 0) {
                    // The dialog gets the tab's column positions so its returned rows can be read
                    // with the same indexes; the chosen rows are taken from getRequisicoes once
                    // setVisible returns.
                    ExameLote tela = new ExameLote(parent, this.exames, getColIndice("Código"), getColIndice("Tubo"), getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Contador"), equipamento, getColIndice("Cód. Mat."),getColIndice("Interface"), true);
                    tela.setVisible(true);
                    ArrayList requisicoes = tela.getRequisicoes();
                    // Only the first entry of Variaveis.equipamentos is used, and its listener
                    // must be an InterfaceListener or the cast throws.
                    ConfiguracaoSerial conf = Variaveis.equipamentos.get(0);
                    // Holds requisition+tube keys already queued in this batch, so the curve case
                    // does not queue the same key twice.
                    List<String> tuboJaEnviado = new ArrayList();
                    for (int i = 0; i < requisicoes.size(); i++) {
                        Object req[] = (Object[]) requisicoes.get(i);
                        String requisicao = req[getColIndice("Código")].toString();
                        String tubo = req[getColIndice("Tubo")].toString();
                        String exames = req[getColIndice("Exame")].toString();
                        String material = req[getColIndice("Cód. Mat.")].toString();
                        String int_codigo = req[getColIndice("Interface")].toString();
                        String nome = req[getColIndice("Paciente")].toString();
                        // A curve flag is read from the last element only when it is a Boolean;
                        // anything else leaves curva false.
                        Object obj = req[req.length-1];
                        boolean curva=false;
                        if(obj instanceof Boolean){
                            curva = (Boolean)req[req.length-1];
                        }
                        // Every table row is scanned, so without curva a selection is queued once
                        // for each row that has the same code and tube.
                        for (int j = 0; j < tabelaExames.getRowCount(); j++) {
                            String requisicaoExame = tabelaExames.getValueAt(j, getColIndice("Código")).toString();
                            String tuboExame = tabelaExames.getValueAt(j, getColIndice("Tubo")).toString();
                            // em curva, cada tubo da requisição é enviado uma única vez
                            if (requisicao.equalsIgnoreCase(requisicaoExame) && ((curva && (!tuboJaEnviado.contains(requisicao + tubo))) || tubo.equalsIgnoreCase(tuboExame))) {
                                // The key is recorded before queuing. The code is split at
                                // getDigitosTuboFilial(): if that returns 2, "0712345" is queued
                                // as "07" and "12345"; a code shorter than that length makes
                                // substring throw.
                                tuboJaEnviado.add(requisicao + tubo);
                                ((InterfaceListener) conf.getInterfacementoListener()).adicionarRequisicaoParaEnviar(requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial()), requisicao.substring(ParametrosGerais.getDigitosTuboFilial()), tubo, nome, exames, material, int_codigo);
                            }
                        }
                    }
                    // The flush is skipped when the dialog returned no rows.
                    if (requisicoes.size() > 0) {
                        ((InterfaceListener) conf.getInterfacementoListener()).enviarRequisicoes();
                    }

                }
            }
        }
    }

    /**
     * <p>Metodo que transmite ao equipamento o exame da linha informada</p>
     *
     * @param sendRow índica a linha correspondente a tabela de exames
     */
    @Override
    public void transmiteLinha(int sendRow, long acesso) {
        // A row index at or past the table's end is ignored.
        if (sendRow < tabelaExames.getRowCount()) {            
            String requisicao = tabelaExames.getValueAt(sendRow, getColIndice("Código")).toString();
            String tubo = tabelaExames.getValueAt(sendRow, getColIndice("Tubo")).toString();
            String exames = tabelaExames.getValueAt(sendRow, getColIndice("Exame")).toString();
            String material = tabelaExames.getValueAt(sendRow, getColIndice("Cód. Mat.")).toString();
            String int_codigo = tabelaExames.getValueAt(sendRow, getColIndice("Interface")).toString();
            String nome = tabelaExames.getValueAt(sendRow, getColIndice("Paciente")).toString();
            // Empty codes or codes with any non-digit are not sent; this path queues and flushes
            // one row at once.
            if (requisicao.matches("\\d+")) {
                ConfiguracaoSerial conf = Variaveis.equipamentos.get(0);
                ((InterfaceListener) conf.getInterfacementoListener()).adicionarRequisicaoParaEnviar(requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial()), requisicao.substring(ParametrosGerais.getDigitosTuboFilial()), tubo, nome, exames, material, int_codigo);
                ((InterfaceListener) conf.getInterfacementoListener()).enviarRequisicoes();
            }
        }
    }
}
