/*
 * Sends a batch of selected not-sent requisitions to the equipment. The batch action opens a
 * selection dialog, then matches each selected row against the exam table by requisition and tube.
 * Curve rows are queued on the first equipment's listener and other rows are transmitted per table
 * row. The listener then writes the file.
 */
package evtevex.laboratorio.interfaceamento.interfaces.plenno;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class AbaNaoEnviados extends AbaDefaultNaoEnviados {

    private JFrame owner;
    private boolean curva;
    private int tuboFilho;

    public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
        owner = parent;
    }

    public void setCurva(boolean curva) {
        this.curva = curva;
    }

    public void setTuboFilho(int tuboFilho) {
        this.tuboFilho = tuboFilho;
    }

    public boolean isCurva() {
        return curva;
    }

    public int getTuboFilho() {
        return tuboFilho;
    }

    @Override
    protected void lote() {
        // Runs only when the access check passes and the tab holds at least one exam; otherwise
        // the action does nothing.
        if (Acesso.getAcesso(1001001003L) && exames != null && exames.size() > 0) {
            //Exibe a tela de atualiza lote, onde serão selecionadas
            //todas as requisições a serem enviadas.
            ExameLote tela = new ExameLote(owner, exames, getColIndice("C\u00f3digo"),
                    getColIndice("Tubo"), getColIndice("Paciente"), getColIndice("Exame"),
                    getColIndice("Contador"), equipamento, getColIndice("C\u00f3d. Mat."),
                    getColIndice("Interface"), true);
            tela.setVisible(true);
            // The dialog's selection is read once setVisible returns; each entry is one row array
            // indexed by the same column positions as the table.
            ArrayList requisicoes = tela.getRequisicoes();
            // Only the first configured equipment is used, and its listener must be an
            // InterfaceListener or the casts below fail.
            ConfiguracaoSerial conf = Variaveis.equipamentos.get(0);
            // Keys are requisition plus tube text, so a curve tube is queued at most once even if
            // several table rows match it.
            List<String> tuboJaEnviado = new ArrayList<>();

            for (int i = 0; i < requisicoes.size(); i++) {
                Object[] req = (Object[]) requisicoes.get(i);

                String requisicao = req[getColIndice("C\u00f3digo")].toString();
                String tubo = req[getColIndice("Tubo")].toString();

                // This local string shadows the exames field for the rest of the loop body.
                String exames = req[getColIndice("Exame")].toString();
                String material = req[getColIndice("C\u00f3d. Mat.")].toString();
                String int_codigo = req[getColIndice("Interface")].toString();
                String nome = req[getColIndice("Paciente")].toString();
                String idade = req[getColIndice("Ide")].toString();
                String sexo = req[getColIndice("S")].toString();
                String tubosFilhos = "";
                if (req[getColIndice("Tubos Filhos")] != null) {
                    tubosFilhos = req[getColIndice("Tubos Filhos")].toString();
                }
                // The curve flag is the row's last element; any non-Boolean value there leaves it
                // false.
                Object obj = req[req.length - 1];
                boolean curva = false;
                if (obj instanceof Boolean) {
                    curva = (Boolean) req[req.length - 1];
                }

                for (int j = 0; j < tabelaExames.getRowCount(); j++) {
                    String requisicaoExame = tabelaExames.getValueAt(j, getColIndice("C\u00f3digo")).toString();
                    String tuboExame = tabelaExames.getValueAt(j, getColIndice("Tubo")).toString();
                    if (requisicao.equalsIgnoreCase(requisicaoExame) && curva) {
                        if (validarInserirTubo(curva, tuboJaEnviado, requisicao, tubo, tuboExame, tubosFilhos)) {
                            // The key is recorded, then the requisition is split after
                            // getDigitosTuboFilial() characters into a prefix and the rest; with 2
                            // digits, 0512345 becomes 05 and 12345.
                            tuboJaEnviado.add(requisicao + tubo);
                            ((InterfaceListener) conf.getInterfacementoListener()).adicionarRequisicaoParaEnviar(
                                    requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial()),
                                    requisicao.substring(ParametrosGerais.getDigitosTuboFilial()),
                                    tubo, nome, exames, material, int_codigo, idade, sexo, curva);
                        }
                    } else if (!curva
                            && validarTubo(requisicao, requisicaoExame, tubo, tubosFilhos, tuboExame)) {
                        transmiteExames(j, exames);
                    }
                }
            }
            // The file is requested whenever anything was selected, even if no curve requisition
            // was queued.
            if (!requisicoes.isEmpty()) {
                ((InterfaceListener) conf.getInterfacementoListener()).enviarArquivo();
            }
        }
    }

    /**
     * Tubes are compared as integers, so 01 matches 1, and a non-numeric tube throws
     * NumberFormatException. Child tubes match by a plain text containment test on the list
     * string.
     */
    private boolean validarTubo(String requisicao, String requisicaoExame, String tubo, String tubosFilhos, String tuboExame) {
        return requisicao.equalsIgnoreCase(requisicaoExame) && (Integer.valueOf(tubo).equals(Integer.valueOf(tuboExame))
                || tubosFilhos.contains(Integer.valueOf(tuboExame).toString()));
    }

    /**
     * Unlike validarTubo, this compares tube text ignoring case and tests the selected tube, not
     * the table row's tube, against the child list.
     */
    private boolean validarInserirTubo(boolean curva, List<String> tuboJaEnviado, String requisicao, String tubo, String tuboExame, String tubosFilhos) {
        return curva && !tuboJaEnviado.contains(requisicao + tubo) && (tubo.equalsIgnoreCase(tuboExame) || tubosFilhos.contains(Integer.valueOf(tubo).toString()));
    }
}
