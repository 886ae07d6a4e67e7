/*
 * Backs the pending tab for file-based exchange: its button re-sends a batch chosen in an
 * ExameLote dialog, and the result button asks the first port's listener to fetch results.
 * Re-sending follows the not-sent batch: each chosen entry is matched to tabelaExames by code and
 * by tube or curve flag, queued on the first equipment's InterfaceListener with the code split at
 * ParametrosGerais.getDigitosTuboFilial(), and the queue is flushed once at the end. Unlike that
 * batch, no list of queued keys is kept; the inner loop stops at the first match instead.
 */
package evtevex.laboratorio.interfaceamento.interfaces.chemwell;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JFrame;

public class AbaArquivoPendente extends AbaDefaultPendentes{

    
    public AbaArquivoPendente(JFrame parent, AbstractInterfaceamento equip){
        super(parent, equip);
        // Relabels the inherited re-send button to match the batch behaviour of reenviarExame
        // below.
        this.jButtonReenviar.setText("Re-enviar lote");
        this.jButtonReenviar.setMnemonic('r');
        this.jButtonReenviar.setPreferredSize(new Dimension(110, 20));
    }

    @Override
    protected void acaoBotaoResultado() {
        // Results are fetched only when the first port's listener is an InterfaceArquivoListener;
        // for any other listener the button does nothing. Both arguments to buscarResultados are
        // passed as null.
        if(getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof InterfaceArquivoListener){
                InterfaceArquivoListener ial = (InterfaceArquivoListener) getConfiguracoesPorta().get(0).getInterfacementoListener();
                ial.buscarResultados(null, null);
        }
    }

    @Override
    public void reenviarExame() {
        // Same permission code as the not-sent batch; without it nothing is shown or sent.
        if(Acesso.getAcesso(1001001003L)){                    
            if(this.exames!=null){
                if(this.exames.size()>0){
                    ExameLote tela = new ExameLote(parent, this.exames, getColIndice("Código"), getColIndice("Tubo"), getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Contador"), equipamento, getColIndice("Cód. Mat."),getColIndice("Interface"), true);
                    tela.setVisible(true);
                    ArrayList requisicoes = tela.getRequisicoes();
                    ConfiguracaoSerial conf = Variaveis.equipamentos.get(0);
                    for(int i = 0; i< requisicoes.size(); i++){
                        Object req[] = (Object[])requisicoes.get(i);
                        String requisicao = req[getColIndice("Código")].toString();
                        String tubo = req[getColIndice("Tubo")].toString();
                        String exames = req[getColIndice("Exame")].toString();
                        String material = req[getColIndice("Cód. Mat.")].toString();
                        String int_codigo = req[getColIndice("Interface")].toString();
                        String nome = req[getColIndice("Paciente")].toString();
                        // Only a Boolean in the last element sets curva; with it the first table
                        // row of the same code matches whatever its tube.
                        Object obj = req[req.length-1];
                        boolean curva=false;
                        if(obj instanceof Boolean){
                            curva = (Boolean)req[req.length-1];
                        }
                        for(int j=0; j<tabelaExames.getRowCount(); j++){
                            String requisicaoExame = tabelaExames.getValueAt(j, getColIndice("Código")).toString();
                            String tuboExame = tabelaExames.getValueAt(j, getColIndice("Tubo")).toString();
                            // The selected tube is queued once, at the first matching table row of
                            // the requisition; later rows are not scanned.
                            if(requisicao.equalsIgnoreCase(requisicaoExame) && (tubo.equalsIgnoreCase(tuboExame) || curva)){
                                ((InterfaceListener)conf.getInterfacementoListener()).adicionarRequisicaoParaEnviar(requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial()), requisicao.substring(ParametrosGerais.getDigitosTuboFilial()), tubo, nome, exames, material, int_codigo);
                                break;
                            }                        
                        }
                    }
                    // Flushes only when at least one row was chosen in the dialog.
                    if(requisicoes.size()>0){
                        ((InterfaceListener)conf.getInterfacementoListener()).enviarRequisicoes();

                    }

                }
            }
        }
    }
    
    @Override
    public void transmiteExames(int row, String exames) {
        // The row and exam list are ignored: transmitting from this tab goes through the same
        // permission check and batch dialog.
        reenviarExame();
    }
    
}
