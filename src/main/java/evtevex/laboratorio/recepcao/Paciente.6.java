package evtevex.laboratorio.recepcao;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;

public class Paciente extends FrmCadPadrao implements ActionListener, DestinoAlterado, UtilizaDadosPesquisaCadastro {
    TTextField txtCodigo = new TTextField(12, 1);
    //Caixa de combinação para informar o estado civil do paciente.
    JLabel labelCivil = new JLabel("Estado Civil:");
    JComboBox comboCivil = new JComboBox(new String[]{"Solteiro", "União estável", "Casado", "Viúvo", "Divorciado", "Outro", "Não informado"});
    //Caixa texto para informar o número de filhos do paciente.
    JLabel labelNrFilhos = new JLabel("Nr. Filhos:");
    TTextField txtNrFilhos = new TTextField(3, 1);
    //Campo texto para informar o número do passaporte do paciente.
    JLabel labelPassaporte = new JLabel("Passaporte:");
    TTextField txtPassaporte = new TTextField(15, 3);
    //Check box para definir se é um paciente VIP ou não.
    JCheckBox checkVIP = new JCheckBox("VIP");
    JLabel labelFumante = new JLabel("Fumante:");
    JComboBox comboFumante = new JComboBox(new String[]{"Sim", "Não", "Não informado"});
    JLabel labelDiabetico = new JLabel("Diabético:");
    JComboBox comboDiabetico = new JComboBox(new String[]{"Sim", "Não", "Não informado"});
    JLabel labelIndicacao = new JLabel("Indicação:");
    JComboBox comboIndicacao = new JComboBox();
    //Profissão que o paciente exerce.
    JLabel labelProfissao = new JLabel("Profissão:");
    TTextField txtProfissao = new TTextField(50);
    JLabel labelEmail = new JLabel("E-mail:");
    TTextField txtEmail = new TTextField(150, 17);
    JCheckBox checkEmail = new JCheckBox("Não informado");
    JCheckBox checkIncapacitado = new JCheckBox("Incapacitado");
    JLabel labelCPF = new JLabel("CPF:");
    //Campo masked do CPF do paciente.
    TTextFieldCPF txtCPF = new TTextFieldCPF(14);
    JLabel labelRG = new JLabel("RG:");
    //Campo texto para digitação do RG do paciente.
    TTextField txtRG = new TTextField(18, 5);
    JLabel labelPai = new JLabel("Pai:");
    JLabel labelMae = new JLabel("Mãe:");
    JLabel labelResponsavel = new JLabel("Responsável:");
    JLabel labelCPFResponsavel = new JLabel("CPF Resp.:");
    JLabel labelPagador = new JLabel("Pagador:");
    JLabel labelCpfPagador = new JLabel("CPF Pagador:");
    TTextField txtPai = new TTextField(80);
    TTextField txtMae = new TTextField(80);
    TTextField txtResponsavel = new TTextField(80);
    TTextFieldCPF txtCPFResponsavel = new TTextFieldCPF(80);
    TTextField textPagador = new TTextField(80);
    TTextFieldCPF textCpfPagador = new TTextFieldCPF(14);
    JCheckBox checkMalaDireta = new JCheckBox("Enviar mala-direta");
    JCheckBox checkCarteira = new JCheckBox("Imprimir Carteira");
    JButton buttonCarteira = new JButton("Carteira ▼");
    JPopupMenu menuCarteira = new JPopupMenu();
    JMenuItem itemImprimir = new JMenuItem("Imprimir");
    JButton buttonSenhaWeb = new JButton("Senha web");
    // empresa
    JLabel labelEmpresa = new JLabel("Empresa:");
    TTextField txtCodEmpresa = new TTextField(5, 1);
    JButton bBuscaEmpresa = new JButton();
    TTextField txtDescEmpresa = new TTextField();
    // paciente bloqueado
    private JCheckBox checkBloqueado = new JCheckBox("Proibir cadastro");
    private JCheckBox checkBloqueadoWeb = new JCheckBox("Proibir visualização na Web");
    // opcoes de envio de mensagens
    private JCheckBox checkNaoEnviarSms = new JCheckBox("Não enviar SMS");
    private JCheckBox checkNaoEnviarEmail = new JCheckBox("Não enviar e-mail");
    private JCheckBox checkNaoEnviarPush = new JCheckBox("Não enviar Push");
    private JCheckBox checkNaoEnviarWhatsApp = new JCheckBox("Não enviar WhatsApp");
    Border bordaEspaco = BorderFactory.createEmptyBorder(0, 10, 0, 0);


    private JPanel getPanelAdicional() {
        JPanel panel = new JPanel(new GridBagLayout());

        panel.setBorder(ScreenUtil.criarBordaVazia());

        panel.addComponentListener(new ComponentAdapter() {

            public void componentShown(ComponentEvent e) {
                // This is skipped while comboCivil is disabled, so focus is not moved onto a field
                // that cannot be edited.
                if (comboCivil.isEnabled()) {
                    comboCivil.grabFocus();
                }
            }
        });


        menuCarteira.add(itemImprimir);
        // Each call to getPanelAdicional adds another listener to the same menu item, so calling
        // it twice would print twice per click. checkCarteira is cleared only when both printing
        // and arquivaSQL return without an exception.
        itemImprimir.addActionListener(action -> {
            try {
                Impressao.imprimirCarteira(getCodigoFilial(), txtCodigo.getText());

                Conexao.arquivaSQL();
                checkCarteira.setSelected(false);

            } catch (SQLException ex) {
                try {
                    Conexao.anulaSQL();
                } catch (Exception ee) {
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Paciente");
                }
            }
        });
        // When the default branch type is "C", these boxes leave the focus cycle, and Tab moves
        // only between the data fields.
        if (Variaveis.tipoFilialPadrao.equals("C")) {
            checkVIP.setFocusable(false);
            checkBloqueado.setFocusable(false);
            checkBloqueadoWeb.setFocusable(false);
            checkIncapacitado.setFocusable(false);
            checkNaoEnviarSms.setFocusable(false);
            checkNaoEnviarEmail.setFocusable(false);
            checkNaoEnviarPush.setFocusable(false);
            checkNaoEnviarWhatsApp.setFocusable(false);
            checkMalaDireta.setFocusable(false);
            checkCarteira.setFocusable(false);
        }

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0;
        panel.add(labelCivil, c);
        c.gridx++;
        c.gridwidth = 3;
        panel.add(comboCivil, c);
        // bordaEspaco adds 10 px on the left, separating a label from the field before it on the
        // same row.
        labelNrFilhos.setBorder(bordaEspaco);
        c.gridx += 3;
        c.gridwidth = 1;
        panel.add(labelNrFilhos, c);
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(txtNrFilhos, c);
        labelPassaporte.setBorder(bordaEspaco);
        c.gridx++;
        c.gridwidth = 1;
        panel.add(labelPassaporte, c);
        c.gridx++;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(txtPassaporte, c);

        // Botões de "check"
        c.gridx += 6;
        c.gridheight = 12;
        c.fill = GridBagConstraints.HORIZONTAL;
        // NORTHEAST keeps the check column at the top right of its 12-row cell.
        c.anchor = GridBagConstraints.NORTHEAST;
        JPanel panelChecks = new JPanel(new GridBagLayout());
        panel.add(panelChecks, c);

        GridBagConstraints cp = new GridBagConstraints();
        cp.gridx = 0;
        cp.gridy = 0;
        cp.anchor = GridBagConstraints.NORTHWEST;
        cp.fill = GridBagConstraints.HORIZONTAL;
        // weighty 1 on every row spreads extra height evenly between the check boxes.
        cp.weighty = 1;
        panelChecks.add(checkVIP, cp);
        cp.gridy++;
        panelChecks.add(checkBloqueado, cp);
        cp.gridy++;
        panelChecks.add(checkBloqueadoWeb, cp);

        cp.gridy++;
        panelChecks.add(checkIncapacitado, cp);
        cp.gridy++;
        panelChecks.add(checkNaoEnviarSms, cp);
        cp.gridy++;
        panelChecks.add(checkNaoEnviarEmail, cp);
        cp.gridy++;
        panelChecks.add(checkNaoEnviarPush, cp);
        cp.gridy++;
        panelChecks.add(checkNaoEnviarWhatsApp, cp);
        cp.gridy++;
        panelChecks.add(checkMalaDireta, cp);
        cp.gridy++;
        panelChecks.add(checkCarteira, cp);
        cp.gridy++;
        // This wrapper gives buttonCarteira its own grid, where weightx 1 stretches the button
        // across the column width.
        JPanel panelCarteira = new JPanel(new GridBagLayout());
        panelChecks.add(panelCarteira, cp);
        cp = new GridBagConstraints();
        cp.gridx = 0;
        cp.gridy = 0;
        cp.anchor = GridBagConstraints.NORTHWEST;
        cp.fill = GridBagConstraints.HORIZONTAL;
        cp.weightx = 1;
        panelCarteira.add(buttonCarteira, cp);

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 1;
        // The rows below start at 2. Nothing is placed in row 1, so GridBagLayout gives it no
        // height.
        c.gridy++;
        // gridheight is still 12 from the check-box column; without this reset every field below
        // would also span 12 rows.
        c.gridheight = 1;
        panel.add(labelProfissao, c);
        c.gridx++;
        // The profession field spans columns 1 to 8, matching the end of the passport field in row
        // 0.
        c.gridwidth = 8;
        panel.add(txtProfissao, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelFumante, c);
        c.gridx++;
        c.gridwidth = 3;
        panel.add(comboFumante, c);
        labelDiabetico.setBorder(bordaEspaco);
        c.gridx += 3;
        c.gridwidth = 1;
        panel.add(labelDiabetico, c);
        c.gridx++;
        c.gridwidth = 2;
        panel.add(comboDiabetico, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelEmail, c);
        c.gridx++;
        c.gridwidth = 6;
        panel.add(txtEmail, c);
        c.gridx += 6;
        c.gridwidth = 1;
        panel.add(checkEmail, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelCPF, c);
        c.gridwidth = 3;
        c.gridx++;
        panel.add(txtCPF, c);
        labelDiabetico.setBorder(bordaEspaco);
        c.gridx += 3;
        c.gridwidth = 1;
        labelRG.setBorder(bordaEspaco);
        panel.add(labelRG, c);
        c.gridx++;
        c.gridwidth = 2;
        panel.add(txtRG, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelMae, c);
        c.gridx++;
        c.gridwidth = 7;
        panel.add(txtMae, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelPai, c);
        c.gridx++;
        c.gridwidth = 7;
        panel.add(txtPai, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelResponsavel, c);
        c.gridx++;
        c.gridwidth = 5;
        panel.add(txtResponsavel, c);
        c.gridx += 5;
        c.gridwidth = 1;
        labelCPFResponsavel.setBorder(bordaEspaco);
        panel.add(labelCPFResponsavel, c);
        c.gridx++;
        c.gridwidth = 1;
        // Both sizes are set because GridBagLayout uses the minimum size when the row is too
        // narrow for the preferred one. This keeps the CPF field 115 px wide either way.
        txtCPFResponsavel.setPreferredSize(new Dimension(115, 20));
        txtCPFResponsavel.setMinimumSize(new Dimension(115, 20));
        panel.add(txtCPFResponsavel, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelPagador, c);
        c.gridx++;
        c.gridwidth = 5;
        panel.add(textPagador, c);
        c.gridx += 5;
        c.gridwidth = 1;
        labelCpfPagador.setBorder(bordaEspaco);
        panel.add(labelCpfPagador, c);
        c.gridwidth = 1;
        c.gridx++;
        panel.add(textCpfPagador, c);

        // empresa/indicacao
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelEmpresa, c);
        c.gridx++;
        c.gridwidth = 1;
        // NONE lets the code field and search button keep their preferred sizes. HORIZONTAL is
        // restored before the description field, which takes the stretch instead.
        c.fill = GridBagConstraints.NONE;
        panel.add(txtCodEmpresa, c);
        c.gridx++;
        panel.add(bBuscaEmpresa, c);
        c.gridwidth = 3;
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(txtDescEmpresa, c);
        c.gridx += 3;
        c.gridwidth = 1;
        labelIndicacao.setBorder(bordaEspaco);
        panel.add(labelIndicacao, c);
        c.gridx++;
        c.gridwidth = 1;
        panel.add(comboIndicacao, c);

        // botão senha web
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 3;
        buttonSenhaWeb.setLocation(0, 200);
        panel.add(buttonSenhaWeb, c);
        // The final filler spans columns 0 to 10 and takes all spare width and height. Without it,
        // GridBagLayout would centre the whole form inside the panel, because every other weight
        // is 0.
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 11;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        JPanel pi = new JPanel();
        panel.add(pi, c);
        return panel;
    }

    /**
     * This builds on the same field objects as getPanelAdicional. A Swing component has only one
     * parent, so adding a field here takes it out of any panel it was already in.
     */
    private JPanel getPanelAdicionalVeterinaria() {
        // Every cell gets 1 px of space on the left and 2 px on the right.
        Insets i = new Insets(0, 1, 0, 2);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                if (comboCivil.isEnabled())
                    comboCivil.grabFocus();
            }
        });

        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.WEST;
        c.insets = i;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        panel.add(labelCivil, c);
        c.gridx++;
        panel.add(comboCivil, c);
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.insets = i;
        c.gridwidth = 1;
        panel.add(labelNrFilhos, c);
        c.gridx++;
        c.gridwidth = 1;
        panel.add(txtNrFilhos, c);
        c.gridx++;
        panel.add(checkVIP, c);

        c.gridy++;
        c.insets = i;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        panel.add(labelProfissao, c);
        c.gridx++;
        panel.add(txtProfissao, c);
        c.gridx++;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.HORIZONTAL;
        // weightx 1 makes the block-flags panel take the spare width. It is set back to 0 on the
        // next row, so only this row stretches.
        c.weightx = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        JPanel panelBloqueado = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, 1, 0, new Component[]{checkBloqueado, checkBloqueadoWeb});
        // The fixed 18 px height keeps the flow panel from making this row taller than the field
        // rows.
        panelBloqueado.setPreferredSize(new Dimension(100, 18));
        checkBloqueado.setMargin(new Insets(0, 1, 0, 1));
        checkBloqueadoWeb.setMargin(new Insets(0, 5, 0, 0));
        panel.add(panelBloqueado, c);

        c.gridy++;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        panel.add(labelFumante, c);
        c.gridx++;
        panel.add(comboFumante, c);
        c.gridx++;
        panel.add(labelDiabetico, c);
        c.gridx++;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(comboDiabetico, c);
        c.gridx++;
        panel.add(new JLabel(), c);
        c.gridy++;
        c.gridx = 0;
        c.insets = i;
        panel.add(labelEmail, c);
        c.gridx++;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0;
        panel.add(txtEmail, c);
        c.gridx += 3;
        c.gridwidth = 1;
        panel.add(checkEmail, c);

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelCPF, c);
        c.gridx++;
        panel.add(txtCPF, c);
        c.gridx++;
        panel.add(labelRG, c);
        c.gridx++;
        c.gridwidth = 1;
        panel.add(txtRG, c);
        c.gridx++;
        panel.add(checkCarteira, c);

        c.gridy++;
        c.gridx = 0;
        panel.add(labelPai, c);
        c.gridx++;
        c.gridwidth = 4;
        panel.add(txtPai, c);

        c.gridy++;
        c.gridx = 0;
        panel.add(labelMae, c);
        c.gridx++;
        c.gridwidth = 4;
        panel.add(txtMae, c);

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelPagador, c);
        c.gridx++;
        c.gridwidth = 2;
        panel.add(textPagador, c);
        c.gridx += 2;
        panel.add(labelCpfPagador, c);
        c.gridwidth = 1;
        c.gridx++;
        panel.add(textCpfPagador, c);

        // gridy is advanced twice and nothing is added in between, so the row skipped here
        // collapses to zero height.
        c.gridy++;
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridy++;
        c.gridx = 0;
        // The buttons start at column 2, under the columns used by the Diabético and RG cells.
        c.gridx += 2;
        c.gridwidth = 1;
        panel.add(buttonCarteira, c);
        c.gridx++;
        c.gridwidth = 1;
        panel.add(buttonSenhaWeb, c);

        c.gridx = 0;
        c.gridy++;
        panel.add(new JLabel(), c);

        JPanel panelChecks = new JPanel(new GridBagLayout());
        GridBagConstraints bagConstraintsChecks = new GridBagConstraints();
        bagConstraintsChecks.gridx = 0;
        bagConstraintsChecks.gridy = 0;
        panelChecks.add(checkNaoEnviarSms, bagConstraintsChecks);
        bagConstraintsChecks.gridx++;
        panelChecks.add(checkNaoEnviarEmail, bagConstraintsChecks);
        bagConstraintsChecks.gridx++;
        panelChecks.add(checkNaoEnviarPush, bagConstraintsChecks);
        bagConstraintsChecks.gridx++;
        panelChecks.add(checkNaoEnviarWhatsApp, bagConstraintsChecks);
        bagConstraintsChecks.gridx++;
        panelChecks.add(checkMalaDireta, bagConstraintsChecks);
        bagConstraintsChecks.gridx++;
        bagConstraintsChecks.weightx = 1;
        bagConstraintsChecks.weighty = 1;
        bagConstraintsChecks.fill = GridBagConstraints.HORIZONTAL;
        // This empty label takes the spare width, keeping the message check boxes packed to the
        // left.
        panelChecks.add(new JLabel(), bagConstraintsChecks);

        // gridx becomes 1, placing the message options on the same row as the empty label and
        // spanning up to 12 columns.
        c.gridx++;
        c.gridwidth = 12;
        panel.add(panelChecks, c);

        // The last filler takes the remaining space so the rows stay at the top of the panel.
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.gridy++;
        c.gridx = 0;
        panel.add(new JPanel(), c);

        return panel;
    }

}
