/*
 * Modal patient-information dialog that collects weight in kg and height in m and will not close
 * until the required values are filled. novaInstancia records which fields are mandatory in static
 * flags and picks the constructor that matches the owner's type; both constructors build the same
 * layout through jbInit. The Salvar handler checks the fields against those flags and hides the
 * dialog only when the check passes, after which the caller reads the text through getPeso and
 * getAltura.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SolicitarPesoAltura extends JDialog {

    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel panelTopo = new JPanel(null);
    private JButton buttonSalvar = new JButton("Salvar");
    private TTextField txtPeso = new TTextField(5, TTextField.DECIMAL);
    private TTextField txtAltura = new TTextField(3, TTextField.DECIMAL);
    private JLabel labelPeso = new JLabel("Peso:");
    private JLabel labelPesoUm = new JLabel("Kg");
    private JLabel labelAltura = new JLabel("Altura:");
    private JLabel labelAlturaUm = new JLabel("m");
    /**
     * These flags are static, so every instance's Salvar check uses the values from the latest
     * novaInstancia call; building the dialog through a constructor directly keeps whatever was
     * set before.
     */
    private static boolean obrigaPeso = false;
    private static boolean obrigaAltura = false;

    /**
     * Returns null when pai is neither a Frame nor a Dialog, so callers must check the result; the
     * flags are set even in that case.
     */
    public static SolicitarPesoAltura novaInstancia(Object pai, boolean peso, boolean altura) {
        obrigaPeso = peso;
        obrigaAltura = altura;
        if (pai instanceof Frame) {
            return new SolicitarPesoAltura((Frame) pai);
        } else if (pai instanceof Dialog) {
            return new SolicitarPesoAltura((Dialog) pai);
        } else {
            return null;
        }
    }

    /**
     * Any exception from jbInit is reported through ErrorLogger against the owner, and the partly
     * built dialog is still returned.
     */
    public SolicitarPesoAltura(Frame owner) {
        super(owner, "Informações do paciente");
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
        }
    }

    public SolicitarPesoAltura(Dialog owner) {
        super(owner, "Informações do paciente");
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
        }
    }

    private void jbInit() throws Exception {
        setLayout(new BorderLayout());
        setSize(180, 130);
        setLocationRelativeTo(getParent());
        // Being modal, the caller that shows the dialog blocks until Salvar hides it, and only
        // then reads the fields.
        setModal(true);
        setResizable(false);
        add(panelBotoes, BorderLayout.SOUTH);
        add(panelTopo, BorderLayout.CENTER);
        // Closing from the title bar is ignored, so Salvar with acceptable input is the only way
        // out.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // adiciona componentes nos paineis
        panelBotoes.add(buttonSalvar);

        panelTopo.add(labelPeso);
        panelTopo.add(txtPeso);
        panelTopo.add(labelPesoUm);

        panelTopo.add(labelAltura);
        panelTopo.add(txtAltura);
        panelTopo.add(labelAlturaUm);

        // posiciona componentes no painel
        labelPeso.setBounds(10, 15, 60, 14);
        txtPeso.setBounds(45, 15, 100, 20);
        labelPesoUm.setBounds(145, 15, 15, 14);

        labelAltura.setBounds(5, 40, 60, 14);
        txtAltura.setBounds(45, 40, 100, 20);
        labelAlturaUm.setBounds(145, 40, 15, 14);

        // define letras de atalho
        buttonSalvar.setMnemonic('S');

        Funcoes.montaEnter(panelTopo);
        Funcoes.montaEnter(panelBotoes);

        // Runs each time the dialog is shown and selects the weight text, so typing replaces a
        // preloaded value.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                txtPeso.selectAll();
                txtPeso.grabFocus();
            }
        });

        buttonSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The checks run most specific first: with both fields required and both empty,
                // one combined message appears; otherwise each missing required field is reported
                // on its own, weight before height, and focus moves to the field at fault.
                if (Funcoes.textoVazio(txtPeso) && obrigaPeso && Funcoes.textoVazio(txtAltura) && obrigaAltura) {
                    Funcoes.mensagem(SolicitarPesoAltura.this,
                            "Peso e altura do paciente devem ser informados", Funcoes.MENSAGEM_ERRO);
                    txtPeso.grabFocus();
                } else if (Funcoes.textoVazio(txtPeso) && obrigaPeso) {
                    Funcoes.mensagem(SolicitarPesoAltura.this,
                            "O peso do paciente deve ser informado", Funcoes.MENSAGEM_ERRO);
                    txtPeso.grabFocus();
                } else if (Funcoes.textoVazio(txtAltura) && obrigaAltura) {
                    Funcoes.mensagem(SolicitarPesoAltura.this,
                            "A altura do paciente deve ser informada", Funcoes.MENSAGEM_ERRO);
                    txtAltura.grabFocus();
                } else {
                    setVisible(false);
                }
            }
        });
    }

    public String getPeso() {
        return txtPeso.getText();
    }

    public void setPeso(String peso) {
        // A non-empty value goes through Double.valueOf, so it must be plain numeric text like
        // 72.5 or a NumberFormatException is thrown; it is then formatted with the field's decimal
        // mask. Empty input clears the field.
        txtPeso.setText((Funcoes.textoVazio(peso) ? "" : Funcoes.formataDecimal(txtPeso.getMaskDecimal(), Double.valueOf(peso))));
    }

    public String getAltura() {
        return txtAltura.getText();
    }

    public void setAltura(String altura) {
        // Unlike setPeso, the height text is set exactly as given, without formatting.
        txtAltura.setText(altura);
    }
}
