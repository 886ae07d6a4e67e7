/*
 * Not-sent tab for the Cobas Mira Plus that adds a Rack button, and an optional urgency checkbox,
 * to the inherited header panel. The Rack button opens a RequisicaoRack dialog. That dialog gets
 * this tab, the exam list and the column indexes it needs, looked up by header title.
 * transmiteExames sends one table row through equipamento.enviarRequisicao, using the rackPos
 * field instead of the row's Rack column while curva is set. agrupaExamesMesmaRequisicao collapses
 * consecutive rows with the same code and tube into one row whose exams are joined by spaces.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasmp;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.TempoUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Tela de Exames nao enviados para enviar (abre tela de RACK)
 */
public class AbaExamesNaoEnviadosRack extends AbaDefaultNaoEnviados {

    private JButton buttonRack = new BotaoNavegavel("Rack", 'A');
    JPanel panel_rack = new JPanel(new FlowLayout());
    /**
     * Given by the constructor and possibly null; configPanelRack adds it to the header only when
     * it is not null. Its selected state picks the urgency letter sent with each request.
     */
    protected JCheckBox check_urgencia = null;
    /**
     * When true, transmiteExames sends rackPos as the rack position instead of the value in the
     * row's Rack column.
     */
    private boolean curva;
    private int tuboFilho;
    private String rackPos;
    private String tuboDigitado;

    public AbaExamesNaoEnviadosRack(JFrame parent, AbstractInterfaceamento equip, JCheckBox urgencia) {
        super(parent, equip);
        // Must be assigned before configPanelRack runs, because that method checks it to decide
        // whether to place the checkbox.
        check_urgencia = urgencia;
        // Runs after super so that jPanelHeader, built by the parent tab, already exists when the
        // rack panel is added to it.
        configPanelRack();
    }

    public void setCurva(boolean curva) {
        this.curva = curva;
    }

    public void setTuboFilho(int tuboFilho) {
        this.tuboFilho = tuboFilho;
    }

    public void setRackPos(String rackPos) {
        this.rackPos = rackPos;
    }

    public boolean isCurva() {
        return curva;
    }

    public int getTuboFilho() {
        return tuboFilho;
    }

    private void configPanelRack() {
        Border b = ComponenteFactory.novoTitledEtchedBorder("Rack");
        panel_rack.setBorder(b);
        ((FlowLayout) panel_rack.getLayout()).setVgap(0);
        ((FlowLayout) panel_rack.getLayout()).setHgap(0);
        buttonRack.setMargin(new Insets(2, 5, 2, 5));
        buttonRack.setPreferredSize(new Dimension(50, 20));
        panel_rack.add(buttonRack);
        if (check_urgencia != null) panel_rack.add(check_urgencia);
        jPanelHeader.add(panel_rack, BorderLayout.WEST);

        buttonRack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rack();
            }
        });
    }

    private void rack() {
        // The false argument is what tells this dialog apart from the pending tab's, which passes
        // true; the "Interface" column index is passed in two positions.
        RequisicaoRack tela = new RequisicaoRack(parent, equipamento, exames, getColIndice("Código"), getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Rack"), getColIndice("Tubo"), getColIndice("Interface"), getColIndice("Cód. Mat."), false, this, getColIndice("Interface"), getColIndice("Cod. Apoiado"), getColIndice("Tubos Filhos"), getColIndice("Código Temp."));
        tela.setVisible(true);
    }

    /**
     * Stores the tube typed by the user, then sends the row exactly as the two-argument overload
     * does.
     */
    public void transmiteExames(int row, String exames, String tuboDigitado) {
        this.tuboDigitado = tuboDigitado;
        transmiteExames(row, exames);
    }

    public void transmiteExames(int row, String exames) {
        // Pegando linha com requisicao selecionada
        if (row >= 0 && tabelaExames.getRowCount() > 0) {

            String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
            String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
            String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
            String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice("S"));
            String pac_idade = (String) tabelaExames.getValueAt(row, getColIndice("Ide"));
            String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
            String req_codigoApoiado = (String) tabelaExames.getValueAt(row, getColIndice("Cod. Apoiado"));
            HashMap<String, String> mapaParametros = new HashMap<String, String>();
            // The extra parameter map stays empty unless the row has a non-empty supported code.
            if (!Funcoes.textoVazio(req_codigoApoiado)) {
                mapaParametros.put("codigoApoiado", req_codigoApoiado);
            }
            String pac_exames;
            // An empty exames argument means the whole Exame cell of the row is sent; otherwise
            // only the given exams are sent.
            if (Funcoes.textoVazio(exames)) pac_exames = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
            else pac_exames = exames;
            String hora = TempoUtil.getCurrentTime();
            String data = TempoUtil.getCurrentDateBr();
            String rackpos = (String) tabelaExames.getValueAt(row, getColIndice("Rack"));
            // The Código cell holds the branch prefix followed by the request code; with
            // getDigitosTuboFilial returning 2, "01012345" gives branch "01" and request "012345".
            String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

            if (curva) rackpos = rackPos;

            try {
                // "M" is sent when the urgency box is checked and "R" when it is not.
                String urgencia = (check_urgencia.isSelected()) ? "M" : "R";
                String resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackpos, urgencia, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, "N", mapaParametros);
                // A null response shows nothing; a response starting with "Erro" stays on screen
                // 5000 ms, any other response 10000 ms.
                if (resposta != null)
                    equipamento.novaMensagem(resposta, 0, (!resposta.startsWith(
                            "Erro")) ? 10000 : 5000);
            } catch (Exception ex) {
                // Any failure while sending is shown to the user with its stack trace, and the row
                // is not tried again.
                ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "AbaDefaultNaoEnviados (152)");
            }
        }
    }

    /**
     * Consumes the given list by removing its elements, and returns a new list of cloned rows.
     * Only adjacent rows are merged. For example, (A,T1,"GLI"), (A,T1,"URE"), (B,T2,"COL") becomes
     * (A,T1,"GLI URE"), (B,T2,"COL"). Rows with the same code and tube that have another row
     * between them stay separate.
     */
    protected ArrayList agrupaExamesMesmaRequisicao(ArrayList lista) throws SQLException {
        ArrayList nova = new ArrayList();
        int exameRotina = getColIndice("Exame da Rotina");
        int codigo = getColIndice("Código");
        int tubo = getColIndice("Tubo");
        int exames = getColIndice("Exame");
        int material = getColIndice("Cód. Mat.");
        int rack = getColIndice("Rack");
        // With routine checking on, every row is first marked with whether its exam and material
        // are run today at its branch, and unmarked rows are never merged.
        if (equipamento.configuracao.getValidaRotinaExames()) {
            Calendar c = Calendar.getInstance();
            // Calendar numbers the days of the week from 1 for Sunday to 7 for Saturday; this is
            // the value handed to BDUtil.verificaDiaDeRotina.
            int diaAtual = c.get(Calendar.DAY_OF_WEEK);
            for (int i = 0; i < lista.size(); i++) {
                Object temp[] = (Object[]) lista.get(i);
                String filial = ((String) temp[codigo]).substring(0, ParametrosGerais.getDigitosTuboFilial());
                temp[exameRotina] = new Boolean(BDUtil.verificaDiaDeRotina(filial, (String) temp[exames], (String) temp[material], diaAtual));
            }
            Object temp[] = null;
            while (!lista.isEmpty()) {
                Object prox[] = (Object[]) lista.remove(0);
                String reqa = (temp != null) ? (String) temp[codigo] : "";
                String reca = (temp != null) ? (String) temp[tubo] : "";
                String reqb = (String) prox[codigo];
                String recb = (String) prox[tubo];
                // A row whose exam is not run today flushes the pending group first and then goes
                // out alone, so the output keeps the input order.
                if (!(Boolean) prox[exameRotina]) {
                    if (temp != null) nova.add(temp.clone());
                    nova.add(prox.clone());
                    temp = null;
                } else if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {
                    String a = (String) temp[exames];
                    String b = (String) prox[exames];
                    // The merge writes into the pending row array itself, which is an element
                    // taken from the caller's list; only the clone added later goes into the
                    // result.
                    temp[exames] = new StringBuilder(a).append(" ").append(b).toString();
                } else {
                    if (temp != null) nova.add(temp.clone());
                    // The new row becomes the group head without a clone, so later merges change
                    // that original array.
                    temp = prox;
                }
            }
            if (temp != null) nova.add(temp.clone());
            return nova;
        } else {
            // With fewer than two rows nothing can merge, and the same list object is returned
            // unchanged.
            if (lista.size() < 2) {
                return lista;
            }
            Object temp[] = (Object[]) lista.remove(0);
            while (!lista.isEmpty()) {
                Object prox[] = (Object[]) lista.remove(0);
                String reqa = (String) temp[codigo];
                String reca = (String) temp[tubo];
                // Pega o RACKPOS para poder remontar
                String racka = (String) temp[rack];
                String reqb = (String) prox[codigo];
                String recb = (String) prox[tubo];
                // Pega o RACKPOS para poder remontar
                String rackb = (String) prox[rack];
                if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {
                    String a = (String) temp[exames];
                    String b = (String) prox[exames];
                    temp[exames] = new StringBuilder(a).append(" ").append(b).toString();
                    // Pega o RACKPOS para poder remontar
                    if (!Funcoes.textoVazio(racka)) temp[rack] = racka;
                    if (!Funcoes.textoVazio(rackb)) temp[rack] = rackb;
                } else {
                    nova.add(temp.clone());
                    temp = prox;
                }
            }
            // The last group is added after the loop, since the loop only flushes a group when a
            // different row arrives.
            nova.add(temp.clone());
            return nova;
        }
    }
}
