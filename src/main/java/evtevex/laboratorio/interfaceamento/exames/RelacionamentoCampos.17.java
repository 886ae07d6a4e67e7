package evtevex.laboratorio.interfaceamento.exames;

import evtevex.comum.Conexao;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;
import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

/**
 * Dialog that lists an interface's fields as radio buttons in one ButtonGroup, so at most one
 * field can be selected at a time.
 */
public class RelacionamentoCampos extends JDialog implements InterfaceRelacionamento, DisposeListener, ActionListener {

    JTabbedPane tabbedPane = new JTabbedPane();
    JPanel equipPanel = new JPanel(new GridBagLayout());
    ButtonGroup grupo = new ButtonGroup();
    boolean nenhum = false;
    String fil_codigo;
    String int_codigo;

    @Override
    public void actionPerformed(ActionEvent e) {
        // Selecting any field button clears the nenhum flag.
        if (e.getSource() instanceof RRadioButton) {
            RRadioButton r = (RRadioButton) e.getSource();
            if (r.isSelected()) {
                nenhum = false;
            }
        }
    }

    /**
     * Builds the field tab for the interface row matching fil_codigo and int_codigo. If no row is
     * found or int_xml is empty, no tab is added.
     */
    private void carregaCamposEspecificos() throws NumberFormatException, SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("select int_xml, int_descricao from interface where fil_codigo = ").append(fil_codigo);
        sql.append(" and int_codigo = ").append(int_codigo);
        Statement st = Conexao.getStatement();
        ResultSet rs = null;
        try {
            rs = st.executeQuery(sql.toString());
            if (rs.next()) {
                String xml = rs.getString("int_xml");
                if (!Funcoes.textoVazio(xml)) {
                    String protocolo = StringUtil.getValor(xml, "protocolo");
                    String xmlVariaveis = StringUtil.getValor(xml, "variaveis");

                    // an interface with a protocol uses the fixed Sebia field layout
                    if (!Funcoes.textoVazio(protocolo)) {
                        carregaCamposEspecificosSebia("Sebia", xmlVariaveis);
                        return;
                    }

                    // Only variables whose tipo matches EDIT_RELACIONA (ignoring case) and whose
                    // valor is not empty become buttons. The label is valor and the stored field
                    // name is nome.
                    ArrayList<RRadioButton> vars = new ArrayList<RRadioButton>();
                    String[] variaveis = StringUtil.getValores(xmlVariaveis, "variavel");
                    for (String s : variaveis) {
                        String nome = StringUtil.getValor(s, "nome");
                        String valor = StringUtil.getValor(s, "valor");
                        String tipo = StringUtil.getValor(s, "tipo");
                        StringUtil.getValor(s, "dependente");

                        if (tipo.equalsIgnoreCase(InterfaceamentoConfiguracao.EDIT_RELACIONA) && !Funcoes.textoVazio(valor)) {
                            RRadioButton r = new RRadioButton(valor, nome);
                            vars.add(r);
                            grupo.add(r);
                        }
                    }
                    if (vars.size() > 0) {
                        tabbedPane.addTab(rs.getString("int_descricao"), equipPanel);
                        GridBagConstraints c = new GridBagConstraints();
                        c.fill = GridBagConstraints.HORIZONTAL;
                        c.anchor = GridBagConstraints.NORTHWEST;
                        c.gridx = 0;
                        c.gridy = 0;
                        c.weightx = 0;
                        c.weighty = 0;
                        c.gridwidth = 1;
                        c.gridheight = 1;
                        // The counter starts at 1, so the column changes when i reaches 10, 20 and
                        // so on. Buttons 1 to 9 fill rows 0 to 8 of column 0, button 10 starts
                        // column 1 at row 0, and button 20 starts column 2.
                        int i = 1;
                        for (RRadioButton r : vars) {
                            if (i % 10 == 0) {
                                c.gridx++;
                                c.gridy = 0;
                            }
                            equipPanel.add(r, c);
                            c.gridy++;
                            i++;
                        }
                        // The filler panel takes all extra width and height, which keeps the
                        // buttons packed at the top left.
                        JPanel pnl = new JPanel();
                        c.gridy = 10;
                        c.gridwidth = 10;
                        c.fill = GridBagConstraints.BOTH;
                        c.weightx = 1;
                        c.weighty = 1;
                        equipPanel.add(pnl, c);
                    }
                }
            }
        } finally {
            // The finally block also runs on the early return from the protocol branch, so the
            // result set is closed there too.
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Fixed layout with a percentage and a count button for each of fractions 1 to 20, for example
     * fracao1_porcentagem and fracao1_contagem, followed by four extra fields. That makes 44
     * buttons, so vars is never empty here.
     */
    private void carregaCamposEspecificosSebia(String descricaoAba, String xmlVariaveis) throws NumberFormatException, SQLException {
        ArrayList<RRadioButton> vars = new ArrayList<RRadioButton>();
        for (int i = 0; i < 20; i++) {
            int seq = i + 1;
            String fracaoNome = "% Fração " + seq;
            String fracaoRelacionamento = "fracao" + seq + "_porcentagem";
            RRadioButton r = new RRadioButton(fracaoNome, fracaoRelacionamento);
            vars.add(r);
            grupo.add(r);

            fracaoNome = "# Fração " + seq;
            fracaoRelacionamento = "fracao" + seq + "_contagem";
            r = new RRadioButton(fracaoNome, fracaoRelacionamento);
            vars.add(r);
            grupo.add(r);
        }

        RRadioButton eletroforese_proteinas_totais = new RRadioButton("Proteinas Totaís", "proteinas_totais");
        RRadioButton eletroforese_relacao_ag = new RRadioButton("Relação A/G", "relacao_ag");
        RRadioButton eletroforese_imagem_grafico = new RRadioButton("Imagem Gráfico", "eforese_grafico");
        RRadioButton eletroforese_imagem_curva = new RRadioButton("Imagem Curva", "eforese_curva");
        vars.add(eletroforese_proteinas_totais);
        vars.add(eletroforese_relacao_ag);
        vars.add(eletroforese_imagem_grafico);
        vars.add(eletroforese_imagem_curva);

        grupo.add(eletroforese_proteinas_totais);
        grupo.add(eletroforese_relacao_ag);
        grupo.add(eletroforese_imagem_grafico);
        grupo.add(eletroforese_imagem_curva);

        if (vars.size() > 0) {
            tabbedPane.addTab(descricaoAba, equipPanel);
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0;
            c.weighty = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            // The counter starts at 0, so the first button already moves gridx to 1, and every
            // column holds exactly 10 buttons. The 44 buttons occupy columns 1 to 5.
            int i = 0;
            for (RRadioButton r : vars) {
                if (i % 10 == 0) {
                    c.gridx++;
                    c.gridy = 0;
                }
                equipPanel.add(r, c);
                c.gridy++;
                i++;
            }
            c.gridx = 0;
            // The filler goes below every row used. With 44 buttons it sits at gridy 45.
            c.gridy = i + 1;
            JPanel pnl = new JPanel();
            c.gridwidth = 10;
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1;
            c.weighty = 1;
            equipPanel.add(pnl, c);
        }
    }

    /**
     * Radio button that shows a display text but carries the field name returned by getNomeCampo.
     */
    class RRadioButton extends JRadioButton {

        String nome;

        public RRadioButton(String text, String nome_campo) {
            setText(text);
            nome = nome_campo;
        }

        public String getNomeCampo() {
            return nome;
        }
    }
}
