/*
 * Unsent-exams tab that adds a Rack button and can transmit a table row to the instrument along
 * with its rack position. Rows are read by column header names, so the indices follow whatever
 * column layout the parent tab sets up. Before display, rows for the same requisition code and
 * tube are folded into one row whose exam names are joined with spaces. When the configuration
 * asks for it, rows whose exam is not routine today are kept apart.
 */
package evtevex.laboratorio.interfaceamento.interfaces.rapidlab248;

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

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class AbaNaoEnviados extends AbaDefaultNaoEnviados {

    public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
        // By this point the field initializers have already run, because they run right after
        // super returns, so the button and panel exist.
        configPanelRack();
    }
    private JButton buttonRack = new BotaoNavegavel("Rack", 'A');
    JPanel panel_rack = new JPanel(new FlowLayout());

    private void configPanelRack() {
        Border b = ComponenteFactory.novoTitledEtchedBorder("Rack");
        panel_rack.setBorder(b);
        ((FlowLayout) panel_rack.getLayout()).setVgap(0);
        ((FlowLayout) panel_rack.getLayout()).setHgap(0);
        buttonRack.setMargin(new Insets(2, 5, 2, 5));
        buttonRack.setPreferredSize(new Dimension(50, 20));
        panel_rack.add(buttonRack);
        // The rack panel sits on the west side of the header inherited from the parent tab.
        jPanelHeader.add(panel_rack, BorderLayout.WEST);
        buttonRack.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                AbaNaoEnviados.this.rack();
            }
        });
    }

    private void rack() {

        // The rack window gets the live exam list and the column indices it needs to read rows. It
        // also gets this tab, so it can call back into it.
        RequisicaoRack tela = new RequisicaoRack(parent, equipamento, exames,
                getColIndice("Código"),
                getColIndice("Paciente"),
                getColIndice("Exame"),
                getColIndice("Rack"),
                getColIndice("Tubo"),
                getColIndice("Interface"),
                getColIndice("Cód. Mat."),
                this,
                false);
        tela.setVisible(true);
    }

    public void transmiteExames(int row, String exames) {

        // A negative row or an empty table sends nothing. An empty exames argument falls back to
        // the row's own exam column.
        if (row >= 0 && tabelaExames.getRowCount() > 0) {
            String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
            String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
            String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
            String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice("S"));
            String pac_idade = (String) tabelaExames.getValueAt(row, getColIndice("Ide"));
            String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
            String pac_exames;
            if (Funcoes.textoVazio(exames)) {
                pac_exames = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
            } else {
                pac_exames = exames;
            }
            String hora = TempoUtil.getCurrentTime();
            String data = TempoUtil.getCurrentDateBr();
            String rackpos = (String) tabelaExames.getValueAt(row, getColIndice("Rack"));

            // The branch is the leading branch digits of the code, and the rest of the code
            // becomes the requisition sent to the instrument.
            String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
            // A row with no rack position is skipped silently, without sending anything or showing
            // a message.
            if (Funcoes.textoVazio(rackpos)) {
                return;
            }
            try {
                String resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackpos, "",
                        fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, "N");
                if (resposta != null) {
                    // Replies starting with "Erro" are shown for a shorter time than other
                    // replies.
                    equipamento.novaMensagem(resposta, 0, (resposta.startsWith("Erro") ? 5000 : 10000));
                }
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "AbaDefaultNaoEnviados (152)");
            }
        }
    }

    /**
     * Both merge modes consume the input list by removing its rows. Only neighbouring rows with
     * the same code and tube, compared ignoring case, are merged, so rows of one tube separated by
     * other rows stay apart.
     */
    protected ArrayList agrupaExamesMesmaRequisicao(ArrayList lista) throws SQLException {
        ArrayList nova = new ArrayList();

        int exameRotina = getColIndice("Exame da Rotina");
        int codigo = getColIndice("Código");
        int tubo = getColIndice("Tubo");
        int exames = getColIndice("Exame");
        int material = getColIndice("Cód. Mat.");
        int rack = getColIndice("Rack");

        // Each row is first flagged as routine or not for today's day of the week, using the
        // branch, exam and material.
        if (equipamento.configuracao.getValidaRotinaExames()) {

            java.util.Calendar c = Calendar.getInstance();

            int diaAtual = c.get(c.DAY_OF_WEEK);

            for (int i = 0; i < lista.size(); i++) {
                Object temp[] = (Object[]) lista.get(i);
                String filial = ((String) temp[codigo]).substring(0, ParametrosGerais.getDigitosTuboFilial());
                temp[exameRotina] = new Boolean(
                        BDUtil.verificaDiaDeRotina(
                        filial,
                        (String) temp[exames],
                        (String) temp[material],
                        diaAtual));
            }
            Object[] temp = null;
            while (!lista.isEmpty()) {
                Object[] prox = (Object[]) lista.remove(0);
                String reqa = (temp != null) ? (String) temp[codigo] : "";
                String reca = (temp != null) ? (String) temp[tubo] : "";
                String reqb = (String) prox[codigo];
                String recb = (String) prox[tubo];
                // A non-routine row flushes the pending row and is added on its own, never merged.
                // Example: routine A/1 GLU, routine A/1 URE, then non-routine A/1 CRE give "GLU
                // URE" followed by CRE.
                if ((Boolean) prox[exameRotina] == false) {
                    if (temp != null) {
                        nova.add(temp.clone());
                    }
                    nova.add(prox.clone());
                    temp = null;
                } else if (reqa.equalsIgnoreCase(reqb)
                        && reca.equalsIgnoreCase(recb)) {
                    String a = (String) temp[exames];
                    String b = (String) prox[exames];
                    temp[exames] = new StringBuilder(a).append(" ").append(b).toString();
                } else {
                    if (temp != null) {
                        nova.add(temp.clone());
                    }
                    temp = prox;
                }
            }
            if (temp != null) {
                nova.add(temp.clone());
            }
            return nova;
        }
        // Without the routine check, merging happens only when there are at least two rows; a
        // smaller list is returned unchanged.
        if (lista.size() >= 2) {
            Object[] temp = (Object[]) lista.remove(0);
            while (!lista.isEmpty()) {
                Object[] prox = (Object[]) lista.remove(0);
                String reqa = (String) temp[codigo];
                String reca = (String) temp[tubo];
                String racka = (String) temp[rack];
                String reqb = (String) prox[codigo];
                String recb = (String) prox[tubo];
                String rackb = (String) prox[rack];
                if (reqa.equalsIgnoreCase(reqb)
                        && reca.equalsIgnoreCase(recb)) {
                    String a = (String) temp[exames];
                    String b = (String) prox[exames];
                    temp[exames] = new StringBuilder(a).append(" ").append(b).toString();
                    if (!Funcoes.textoVazio(racka)) {
                        temp[rack] = racka;
                    }
                    // When rows merge, a non-empty rack on the later row overwrites the earlier
                    // one, so racks "" and "3" give "3".
                    if (!Funcoes.textoVazio(rackb)) {
                        temp[rack] = rackb;
                    }
                } else {
                    nova.add(temp.clone());
                    temp = prox;
                }
            }
            // The last pending row is always added, because the loop only adds a row when a
            // different one follows it.
            nova.add(temp.clone());
            return nova;
        }
        return lista;
    }
}
