package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Exam registration form. Builds the history, sector and web-visibility panels and wires the menu
 * items for header and body notifications.
 */
public class Exame extends FrmCadPadrao implements ActionListener {

    /**
     * Each constraints object is shared by every add on its panel. A setting stays in force until
     * it is changed again, so the order of the assignments below decides each component's layout.
     */
    GridBagConstraints constraintsSetor = new GridBagConstraints();
    GridBagConstraints constraintsHistorico = new GridBagConstraints();
 

    JPanel panelWeb = new JPanel(new GridBagLayout());
    JPanel panelHistorico = new JPanel(gridHistorico);
    
    JPanel panelProibidoWeb = new JPanel();
    
 
    JButton bBuscaHist = new JButton();
    TTextField txtCodHist = new TTextField(5, 1);
    JLabel txtDescHist = new JLabel();
    JLabel jLabel15 = new JLabel("Histórico");
    JButton bOKHist = new JButton("OK");
    JButton buttonIntervalo = new JButton("Intervalo");
    JButton buttonCopiarHistorico = ComponenteFactory.novoJButton("Copiar histórico", 'o', this);
    JScrollPane scrollHist = new JScrollPane(tableHist);

    JPanel jPanel10 = new JPanel(gridSetor);
    JButton bBuscaSetor = new JButton();
    TTextField txtCodSetor = new TTextField(5, 1);
    TTextField txtDescSetor = new TTextField();
    JLabel jLabel8 = new JLabel();
    JButton bOKSetor = new JButton("OK");
    JScrollPane scrollSetor = new JScrollPane();
    JButton buttonPadraoSetor = new JButton("Definir como padrão");
    JLabel labelWeb = new JLabel("Selecione os tipos de usuários que não poderão visualizar os resultados do exame na internet");
    /**
     * The label is chosen once, when the field is created. A later change to tipoFilialAlimentos
     * does not relabel the box.
     */
    JCheckBox checkWebPaciente = new JCheckBox(tipoFilialAlimentos ? "Bloquear empresa" : "Bloquear paciente");
    JCheckBox checkWebConvenio = new JCheckBox("Bloquear convênio");
    JCheckBox checkWebMedico = new JCheckBox(tipoFilialAlimentos ? "Bloquear coletador" : "Bloquear médico");
    JCheckBox checkWebDestino = new JCheckBox("Bloquear destino");
    JCheckBox checkWebFiscal = new JCheckBox("Bloquear fiscal");
    JCheckBox checkWebResponsavel = new JCheckBox("Bloquear responsável");

    private JMenuItem itemNovoCabecalho = new JMenuItem("Novo/Alterar");
    private JMenuItem itemCopiarCabecalho = new JMenuItem("Copiar cabeçalho");
    private JMenuItem itemCopiarCorpo = new JMenuItem("Copiar corpo");
    private JMenuItem itemNovoCorpo = new JMenuItem("Novo/Alterar");
    
    JComboBox comboUsuarioWeb = new JComboBox();
    JLabel labelAssinaUsuarioWeb = new JLabel();

    private void montaListener() {
        itemNovoCorpo.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Both menu items read "Novo/Alterar". Only the flag tells them apart: false edits
                // the body here, true edits the header below.
                getDialogoConfigurador(false);
            }
        });

        itemNovoCabecalho.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                getDialogoConfigurador(true);
            }
        });



        itemCopiarCabecalho.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                copiarCabecalhoNotificacao();
            }
        });

        itemCopiarCorpo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                copiarCorpoNotificacao();
            }
        });

    }

    private void montaPanelWeb() {
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        // Row 0 holds the blocking check boxes, row 1 the signature box. An empty panel in row 2
        // with weighty 1 takes all spare height, which keeps the first two rows pinned to the top.
        panelWeb.add(panelProibidoWeb, c);

        JPanel panelTemp = new JPanel(new GridBagLayout());
        panelTemp.setBorder(new TitledBorder("Assinatura padrão para o exame"));
        // A height of 250 leaves room for the 200-high signature label plus the user combo row.
        panelTemp.setPreferredSize(new Dimension(100, 250));
        c.gridy++;
        panelWeb.add(panelTemp, c);
        c.gridy++;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        panelWeb.add(new JPanel(), c);

        //monta os itens do panelTemp
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        g.fill = GridBagConstraints.NONE;
        g.anchor = GridBagConstraints.WEST;
        panelTemp.add(new JLabel("Usuário:"), g);
        g.gridx++;
        g.weightx = 1;
        g.fill = GridBagConstraints.HORIZONTAL;
        comboUsuarioWeb.setPreferredSize(new Dimension(100, 20));
        panelTemp.add(comboUsuarioWeb, g);
        // weightx goes back to 0 and gridwidth is set to 2, so the signature label spans both
        // columns under "Usuário:" and the combo.
        g.weightx = 0;
        g.gridx = 0;
        g.gridy = 1;
        g.gridwidth = 2;
        g.fill = GridBagConstraints.NONE;
        g.insets = new Insets(2, 1, 1, 1);
        labelAssinaUsuarioWeb.setPreferredSize(new Dimension(250, 200));
        // Minimum and maximum are pinned to 250x200. GridBagLayout falls back to the minimum size
        // when space is short, so the label keeps a fixed box whether or not an image is shown.
        labelAssinaUsuarioWeb.setMaximumSize(labelAssinaUsuarioWeb.getPreferredSize());
        labelAssinaUsuarioWeb.setMinimumSize(labelAssinaUsuarioWeb.getPreferredSize());
        labelAssinaUsuarioWeb.setBorder(new TitledBorder(""));
        panelTemp.add(labelAssinaUsuarioWeb, g);


        //monta a seção para web
        labelWeb.setBounds(new Rectangle(7, 16, 600, 14));

        checkWebPaciente.setBounds(new Rectangle(7, 35, 150, 14));
        checkWebConvenio.setBounds(new Rectangle(7, 50, 150, 14));
        checkWebMedico.setBounds(new Rectangle(7, 65, 150, 14));

        checkWebDestino.setBounds(new Rectangle(290, 35, 150, 14));
        checkWebFiscal.setBounds(new Rectangle(290, 50, 150, 14));
        checkWebResponsavel.setBounds(new Rectangle(290, 65, 200, 14));

        panelProibidoWeb.add(labelWeb, null);
        panelProibidoWeb.add(checkWebPaciente, null);
        panelProibidoWeb.add(checkWebConvenio, null);
        panelProibidoWeb.add(checkWebMedico, null);
        panelProibidoWeb.add(checkWebDestino, null);
        panelProibidoWeb.add(checkWebFiscal, null);
        panelProibidoWeb.add(checkWebResponsavel, null);



        //adiciona os listener
        comboUsuarioWeb.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // instanceof is false for a null selection and for any other item type. In those
                // cases the image is cleared instead of a stale signature being left in place.
                if (comboUsuarioWeb.getSelectedItem() instanceof ObjetoUsuarioAssinatura) {
                    ObjetoUsuarioAssinatura u = (ObjetoUsuarioAssinatura) comboUsuarioWeb.getSelectedItem();
                    labelAssinaUsuarioWeb.setIcon(u.getAssinatura());
                } else {
                    labelAssinaUsuarioWeb.setIcon(null);
                }

                // Revalidating makes the layout take the new icon into account.
                labelAssinaUsuarioWeb.revalidate();
            }
        });
    }

    /**
     * Reads the selection right after setVisible. This relies on the search window blocking until
     * it is closed. Returns null when nothing was chosen, so callers must check for it.
     */
    private Hashtable pesquisaAutorizacao() {
        FrmPesquisa p = FrmPesquisa.novaInstancia(getTopLevelAncestor(), "Pesquisando autorização");
        StringBuilder buf = new StringBuilder("select exa_codigo, exa_descricao from exames ");
        p.setSql(buf.toString());
        p.removerCampos();
        p.adicionaCampo("exa_codigo", "Código", 0, "", 2);
        p.adicionaCampo("exa_descricao", "Nome", 0, "", 2);
        // Only rows of the current default branch are listed.
        p.setFiltro("fil_codigo=" + String.valueOf(Variaveis.filialPadrao));
        p.setOrdem("exa_descricao");
        p.setVisible(true);
        if (p.selecionouRegistro()) {
            return p.getRegistroSelecionado();
        } else {
            return null;
        }
    }


    /**
     * The caller owns st. Only the first row is read. Returns "" when the branch has no row, and
     * whatever getString yields for a SQL NULL column.
     */
    private String pegaPerguntasFilial(Statement st) throws SQLException {
        StringBuilder buf = new StringBuilder("select fil_perguntas from filiais_postocoleta ");
        buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
        ResultSet rs = Conexao.executeQuery(st, buf);
        if (rs.next()) {
            return rs.getString("fil_perguntas");
        }
        return "";
    }

    private void montaHistorico() {
        constraintsHistorico.gridx = 0;
        constraintsHistorico.gridy = 0;
        constraintsHistorico.fill = GridBagConstraints.NONE;
        constraintsHistorico.anchor = GridBagConstraints.WEST;
        panelHistorico.add(jLabel15, constraintsHistorico);

        constraintsHistorico.gridx = 0;
        constraintsHistorico.gridy = 1;
        txtCodHist.setPreferredSize(new Dimension(70, 24));
        txtCodHist.setMinimumSize(new Dimension(70, 24));
        panelHistorico.add(txtCodHist, constraintsHistorico);

        constraintsHistorico.gridx = 1;
        constraintsHistorico.gridy = 1;
        bBuscaHist.setPreferredSize(new Dimension(20, 24));
        bBuscaHist.setPreferredSize(new Dimension(20, 24));
        panelHistorico.add(bBuscaHist, constraintsHistorico);

        // OK goes in column 3 before the description in column 2. Placement follows gridx, not add
        // order. fill is still NONE from the label row here.
        constraintsHistorico.gridx = 3;
        constraintsHistorico.gridy = 1;
        bOKHist.setPreferredSize(new Dimension(40, 24));
        bOKHist.setPreferredSize(new Dimension(40, 24));
        panelHistorico.add(bOKHist, constraintsHistorico);

        constraintsHistorico.gridx = 2;
        constraintsHistorico.gridy = 1;
        // The description is the only row-1 cell with weightx 1, so it absorbs extra width. This
        // weightx carries over into the next rows.
        constraintsHistorico.fill = GridBagConstraints.HORIZONTAL;
        constraintsHistorico.anchor = GridBagConstraints.WEST;
        constraintsHistorico.weightx = 1;
        txtDescHist.setPreferredSize(new Dimension(100, 24));
        txtDescHist.setPreferredSize(new Dimension(100, 24));
        panelHistorico.add(txtDescHist, constraintsHistorico);

        // The table spans all four columns, and weighty 1 gives it all spare height. Its small
        // preferred size only matters when space is short.
        constraintsHistorico.gridx = 0;
        constraintsHistorico.gridy = 2;
        constraintsHistorico.fill = GridBagConstraints.BOTH;
        constraintsHistorico.weightx = 1;
        constraintsHistorico.weighty = 1;
        constraintsHistorico.gridwidth = 4;
        scrollHist.setPreferredSize(new Dimension(100, 24));
        scrollHist.setPreferredSize(new Dimension(100, 24));
        panelHistorico.add(scrollHist, constraintsHistorico);


        constraintsHistorico.gridx = 2;
        constraintsHistorico.gridy = 3;
        constraintsHistorico.fill = GridBagConstraints.HORIZONTAL;
        constraintsHistorico.anchor = GridBagConstraints.EAST;
        constraintsHistorico.weightx = 1;
        constraintsHistorico.weighty = 0;
        constraintsHistorico.gridwidth = 4;

        buttonIntervalo.setPreferredSize(new Dimension(100, 20));
        buttonCopiarHistorico.setPreferredSize(new Dimension(150, 20));
        // Right-aligned flow keeps both buttons at the right edge. "Copiar histórico" is added
        // first, so it sits left of "Intervalo".
        JPanel panelTempHistorico = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelTempHistorico.setPreferredSize(new Dimension(100, 25));
        panelHistorico.add(panelTempHistorico, constraintsHistorico);
        panelTempHistorico.add(buttonCopiarHistorico);
        panelTempHistorico.add(buttonIntervalo);

        Funcoes.imagemPesquisa(bBuscaHist);
        txtDescHist.setBounds(new Rectangle(94, 19, 508, 20));
        // Alt+H moves focus to the history code field through setLabelFor.
        jLabel15.setDisplayedMnemonic('H');
        jLabel15.setLabelFor(txtCodHist);
        bOKHist.setMargin(new Insets(2, 2, 2, 2));
        buttonIntervalo.setMnemonic('v');

    }

    private void montaSetor() {
        constraintsSetor.gridx = 0;
        constraintsSetor.gridy = 0;
        constraintsSetor.fill = GridBagConstraints.NONE;
        constraintsSetor.anchor = GridBagConstraints.WEST;
        jPanel10.add(jLabel8, constraintsSetor);

        constraintsSetor.gridx = 0;
        constraintsSetor.gridy = 1;
        txtCodSetor.setPreferredSize(new Dimension(70, 20));
        txtCodSetor.setMinimumSize(new Dimension(70, 20));
        jPanel10.add(txtCodSetor, constraintsSetor);

        constraintsSetor.gridx = 1;
        constraintsSetor.gridy = 1;
        bBuscaSetor.setPreferredSize(new Dimension(20, 20));
        bBuscaSetor.setPreferredSize(new Dimension(20, 20));
        jPanel10.add(bBuscaSetor, constraintsSetor);

        constraintsSetor.gridx = 3;
        constraintsSetor.gridy = 1;
        bOKSetor.setPreferredSize(new Dimension(40, 20));
        bOKSetor.setPreferredSize(new Dimension(40, 20));
        jPanel10.add(bOKSetor, constraintsSetor);

        // The description is the only stretching cell of the code row, as in the history panel.
        constraintsSetor.gridx = 2;
        constraintsSetor.gridy = 1;
        constraintsSetor.fill = GridBagConstraints.HORIZONTAL;
        constraintsSetor.weightx = 1;
        txtDescSetor.setPreferredSize(new Dimension(100, 20));
        txtDescSetor.setPreferredSize(new Dimension(100, 20));
        jPanel10.add(txtDescSetor, constraintsSetor);

        constraintsSetor.gridx = 0;
        constraintsSetor.gridy = 2;
        constraintsSetor.fill = GridBagConstraints.BOTH;
        constraintsSetor.weightx = 1;
        constraintsSetor.weighty = 1;
        constraintsSetor.gridwidth = 4;
        scrollSetor.setPreferredSize(new Dimension(100, 20));
        scrollSetor.setPreferredSize(new Dimension(100, 20));
        jPanel10.add(scrollSetor, constraintsSetor);


        // gridwidth is still 4 from the table row. With weightx 0, fill NONE and anchor EAST, the
        // button keeps its size and sits at the right end of the full row. The top inset separates
        // it from the table.
        constraintsSetor.gridx = 0;
        constraintsSetor.gridy = 3;
        constraintsSetor.weighty = 0;
        constraintsSetor.weightx = 0;
        constraintsSetor.fill = GridBagConstraints.NONE;
        constraintsSetor.anchor = GridBagConstraints.EAST;
        constraintsSetor.insets = new Insets(2, 0, 0, 0);
        buttonPadraoSetor.setMinimumSize(new Dimension(70, 20));
        jPanel10.add(buttonPadraoSetor, constraintsSetor);


        bBuscaSetor.setText("");
        Funcoes.imagemPesquisa(bBuscaSetor);
        txtCodSetor.setText("");
        txtDescSetor.setText("");
        jLabel8.setText("Setor:");
        bOKSetor.setMargin(new Insets(2, 2, 2, 2));
        bOKSetor.setText("OK");
    }

}
