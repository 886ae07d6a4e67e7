/*
 * Not-sent exams tab for the SX140 interface, extended with a Rack button that opens a
 * RequisicaoRack dialog over this tab's rows. transmiteExames turns one table row into a request,
 * hands it to the equipment's enviarRequisicao with action "N" and shows the answer.
 * agrupaExamesMesmaRequisicao folds adjacent rows that share request code and tube into one row
 * whose Exame cell lists all their exams. When the configuration validates routine exams, a row
 * whose exam is not routine for today stays on its own line.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx140;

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

public class AbaExamesNaoEnviadosRack extends AbaDefaultNaoEnviados {

    private JButton buttonRack = new BotaoNavegavel("Rack", 'A');
    JPanel panel_rack = new JPanel(new FlowLayout());

    public AbaExamesNaoEnviadosRack(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
        configPanelRack();
    }

    /**
     * Needs the inherited jPanelHeader, so it runs from the constructor after super; the Rack
     * panel is docked on the header's west side.
     */
    private void configPanelRack() {
        Border b = ComponenteFactory.novoTitledEtchedBorder("Rack");
        panel_rack.setBorder(b);
        ((FlowLayout) panel_rack.getLayout()).setVgap(0);
        ((FlowLayout) panel_rack.getLayout()).setHgap(0);
        buttonRack.setMargin(new Insets(2, 5, 2, 5));
        buttonRack.setPreferredSize(new Dimension(50, 20));
        panel_rack.add(buttonRack);
        jPanelHeader.add(panel_rack, BorderLayout.WEST);
        buttonRack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AbaExamesNaoEnviadosRack.this.rack();
            }
        });

    }

    private void rack() {
        // Column indexes are passed so the dialog can read the table by column name; the pending
        // tab makes the same call with true in place of false.
        RequisicaoRack tela = new RequisicaoRack(parent, equipamento, exames, getColIndice("Código"), getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Rack"), getColIndice("Tubo"), getColIndice("Interface"), getColIndice("Cód. Mat."), false, this);
        tela.setVisible(true);
    }

    public void transmiteExames(int row, String exames) {
        // Does nothing for a negative row or an empty table.
        if (row >= 0 && tabelaExames.getRowCount() > 0) {
            String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
            String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
            String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
            String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice("S"));
            String pac_idade = (String) tabelaExames.getValueAt(row, getColIndice("Ide"));
            String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
            String pac_exames;

            // When exames is empty by Funcoes.textoVazio, the row's Exame cell is sent instead.
            if (Funcoes.textoVazio(exames))
                pac_exames = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
            else
                pac_exames = exames;
            String hora = TempoUtil.getCurrentTime();
            String data = TempoUtil.getCurrentDateBr();
            String rackpos = (String) tabelaExames.getValueAt(row, getColIndice("Rack"));
            // The first getDigitosTuboFilial characters of Código are the branch code and the rest
            // is the request code: with 2 digits, "0712345" gives fil_codigo "07" and req_codigo
            // "12345".
            String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
            String urgencia = "";
            try {
                String resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackpos, urgencia, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, "N");
                // A null answer shows nothing; an answer starting with "Erro" is posted with 5000
                // as its last argument, and any other answer with 10000.
                if (resposta != null)
                    equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "AbaDefaultNaoEnviados (152)");
            }
        }
    }

    /**
     * Only neighbours merge: rows A/T1 HB, A/T1 GLI, B/T2 URE become A/T1 "HB GLI" and B/T2 URE,
     * while A/T1, B/T2, A/T1 stay three rows. The input list is drained with remove(0), and the
     * emitted rows are clones of the row arrays.
     */
    protected ArrayList agrupaExamesMesmaRequisicao(ArrayList lista) throws SQLException {
        ArrayList nova = new ArrayList();
        int exameRotina = getColIndice("Exame da Rotina");
        int codigo = getColIndice("Código");
        int tubo = getColIndice("Tubo");
        int exames = getColIndice("Exame");
        int material = getColIndice("Cód. Mat.");
        int rack = getColIndice("Rack");
        if (equipamento.configuracao.getValidaRotinaExames()) {
            Calendar c = Calendar.getInstance();
            // DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7). Each row's Exame
            // da Rotina cell is set from BDUtil.verificaDiaDeRotina for the row's branch, exam and
            // material on that day.
            int diaAtual = c.get(Calendar.DAY_OF_WEEK);
            for (int i = 0; i < lista.size(); i++) {
                Object[] temp = (Object[]) lista.get(i);
                String filial = ((String) temp[codigo]).substring(0, ParametrosGerais.getDigitosTuboFilial());
                temp[exameRotina] = new Boolean(BDUtil.verificaDiaDeRotina(filial, (String) temp[exames], (String) temp[material], diaAtual));
            }
            Object[] temp = null;
            while (!lista.isEmpty()) {
                Object[] prox = (Object[]) lista.remove(0);
                String reqa = temp != null ? (String) temp[codigo] : "";
                String reca = temp != null ? (String) temp[tubo] : "";
                String reqb = (String) prox[codigo];
                String recb = (String) prox[tubo];
                // A non-routine row flushes any open group, is emitted alone and leaves no group
                // open, so it never merges even with a neighbour of the same tube.
                if ((Boolean) prox[exameRotina] == false) {//coloca se o exame não for de rotina
                    if (temp != null) {
                        nova.add(temp.clone());
                    }
                    nova.add(prox.clone());
                    temp = null;
                } else if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {
                    String a = (String) temp[exames];
                    String b = (String) prox[exames];
                    temp[exames] = a + " " + b;
                } else {
                    if (temp != null) {
                        nova.add(temp.clone());
                    }
                    // A different request or tube starts a new group; this row array is kept and
                    // changed in place as later exams are appended to it.
                    temp = prox;
                }
            }
            // Flushes the last open group, which the loop leaves unemitted.
            if (temp != null) {
                nova.add(temp.clone());
            }
        } else {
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
                    // A merged row keeps the last non-empty Rack among the rows merged into it:
                    // racks "" and "R3" give "R3", and "R1" and "R3" give "R3".
                    if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {
                        String a = (String) temp[exames];
                        String b = (String) prox[exames];
                        temp[exames] = a + " " + b;
                        if (!Funcoes.textoVazio(racka))
                            temp[rack] = racka;
                        if (!Funcoes.textoVazio(rackb))
                            temp[rack] = rackb;
                    } else {
                        nova.add(temp.clone());
                        temp = prox;
                    }
                }
                nova.add(temp.clone());
            } else {
                // With zero or one row there is nothing to merge, and the same list object is
                // returned with its rows untouched.
                nova = lista;
            }

        }
        return nova;
    }
}
