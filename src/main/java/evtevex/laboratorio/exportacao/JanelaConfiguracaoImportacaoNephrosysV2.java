/*
 * Dialog for choosing a convênio by its code and a médico by council, state and CRM number; each
 * key is resolved to a stored record through ConvenioService or MedicoService. The constructors
 * store the initial keys and call montaTela, which lays out the grid, wires the F2 and focus-lost
 * handlers, and then loads the initial keys through carregaDados. Leaving a key field, pressing F2
 * or clicking the side button all end by setting convenioAux or medicoAux and the name label
 * beside the field. acaoOk answers true only when both records are resolved, and the caller then
 * reads them with getConvenio and getMedico.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.ConstantesGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.MedicoService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class JanelaConfiguracaoImportacaoNephrosysV2 extends AbstractDialogoOKCancelar {

    /**
     * Both fields use TTextField.INTEIRO with width 10. The CRM field is read together with the
     * two combos below to form the médico key.
     */
    private TTextField textConvenio = new TTextField(10, TTextField.INTEIRO);
    private TTextField textCrmMedico = new TTextField(10, TTextField.INTEIRO);

    /**
     * The council and state combos hold the ConstantesGerais arrays, and their selected items are
     * passed as strings in the médico lookup key.
     */
    private JComboBox comboConselhos = new JComboBox(evtevex.comum.ConstantesGerais.CONSELHOS);
    private JComboBox comboUfs = new JComboBox(evtevex.comum.ConstantesGerais.ESTADOS);

    private JLabel labelConvenio = new JLabel("Convênio:");
    private JLabel labelMedico = new JLabel("Médico:");

    /**
     * These labels show the convênio's fantasia name or the médico's name, or "Não cadastrado"
     * when a lookup returns nothing.
     */
    private JLabel labelVlrConvenio = new JLabel();
    private JLabel labelVlrMedico = new JLabel();

    /**
     * The 20x20 buttons are created with this dialog as argument; actionPerformed compares the
     * event source against them to open the matching search.
     */
    private JButton buttonConvenio = ComponenteFactory.novoJButton(this, new Dimension(20, 20),
                    new Dimension(20, 20), true);
    private JButton buttonMedico = ComponenteFactory.novoJButton(this, new Dimension(20, 20),
                    new Dimension(20, 20), true);

    /**
     * These are the initial keys from the caller, read only by carregaDados while the dialog is
     * being built.
     */
    private String codigoConvenio = null;
    private String crmMedico = null;
    private String conselhoMedico = null;
    private String ufMedico = null;

    /**
     * Resolved records: they are what getConvenio and getMedico return and the only thing
     * validaCampos checks.
     */
    private ConvenioVO convenioAux = null;
    private MedicoVO medicoAux = null;

    /**
     * Picks the constructor that matches the owner's type; an owner that is neither a Frame nor a
     * Dialog gets null, so callers must check the result.
     */
    public static JanelaConfiguracaoImportacaoNephrosysV2 novaInstancia(final Window pai, String codigoConvenio,
                    String crmMedico, String conselhoMedico, String ufMedico) {
        if (pai instanceof Frame) {
            return new JanelaConfiguracaoImportacaoNephrosysV2((Frame) pai, codigoConvenio, crmMedico, conselhoMedico,
                            ufMedico);
        } else if (pai instanceof Dialog) {
            return new JanelaConfiguracaoImportacaoNephrosysV2((Dialog) pai, codigoConvenio, crmMedico, conselhoMedico,
                            ufMedico);
        } else {
            return null;
        }
    }

    private JanelaConfiguracaoImportacaoNephrosysV2(Dialog pai, String codigoConvenio, String crmMedico,
                    String conselhoMedico, String ufMedico) {
        super(pai, "Configurações de importação");
        this.codigoConvenio = codigoConvenio;
        this.crmMedico = crmMedico;
        this.conselhoMedico = conselhoMedico;
        this.ufMedico = ufMedico;
        // montaTela must run after the keys are stored because it ends by calling carregaDados,
        // which reads them.
        montaTela();
    }

    private JanelaConfiguracaoImportacaoNephrosysV2(Frame pai, String codigoConvenio, String crmMedico,
                    String conselhoMedico, String ufMedico) {
        super(pai, "Configurações de importação");
        this.codigoConvenio = codigoConvenio;
        this.crmMedico = crmMedico;
        this.conselhoMedico = conselhoMedico;
        this.ufMedico = ufMedico;
        montaTela();
    }

    private void montaTela() {
        JPanel panelCentral = getPanelCentral();
        panelCentral.setLayout(new GridBagLayout());

        ScreenUtil.setBorda(new JComponent[] { labelVlrConvenio, labelVlrMedico }, new TitledBorder(""));

        GridBagConstraints c = new GridBagConstraints();

        // One constraints object is changed cell by cell, so each add inherits whatever the
        // previous cell left set. Row 0 ends with the name label at column 3, spanning four
        // columns and taking all extra width.
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 0, 0);
        c.weightx = 0.0;
        c.weighty = 0.0;

        // convenio
        labelConvenio.setDisplayedMnemonic('o');
        labelConvenio.setLabelFor(textConvenio);

        panelCentral.add(labelConvenio, c);
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        textConvenio.setMinimumSize(new Dimension(70, 20));
        textConvenio.setPreferredSize(new Dimension(70, 20));
        panelCentral.add(textConvenio, c);

        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        panelCentral.add(buttonConvenio, c);

        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.gridwidth = 4;
        c.insets = new Insets(1, 1, 0, 1);
        labelVlrConvenio.setMinimumSize(new Dimension(20, 20));
        labelVlrConvenio.setPreferredSize(new Dimension(20, 20));
        panelCentral.add(labelVlrConvenio, c);

        // medico
        c.gridy++;
        // Row 1 resets what row 0 changed. The label goes at column 0, the council combo at 1, the
        // state combo across columns 2 and 3, the CRM field at 4, the button at 5, and the name
        // label at 6 with weight 1, so both name labels end at column 6.
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.insets = new Insets(1, 1, 0, 0);
        labelMedico.setDisplayedMnemonic('M');
        // The mnemonic M moves focus to the council combo, the first of the three médico key
        // controls.
        labelMedico.setLabelFor(comboConselhos);
        panelCentral.add(labelMedico, c);

        c.gridx++;
        comboConselhos.setMinimumSize(new Dimension(70, 20));
        comboConselhos.setPreferredSize(new Dimension(70, 20));
        panelCentral.add(comboConselhos, c);

        c.gridx++;
        c.gridwidth = 2;
        comboUfs.setMinimumSize(new Dimension(50, 20));
        comboUfs.setPreferredSize(new Dimension(50, 20));
        panelCentral.add(comboUfs, c);
        c.gridx = c.gridx + 2;
        c.gridwidth = 1;
        textCrmMedico.setMinimumSize(new Dimension(70, 20));
        textCrmMedico.setPreferredSize(new Dimension(70, 20));
        panelCentral.add(textCrmMedico, c);

        c.gridx++;
        panelCentral.add(buttonMedico, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelVlrMedico.setMinimumSize(new Dimension(20, 20));
        labelVlrMedico.setPreferredSize(new Dimension(20, 20));
        c.insets = new Insets(1, 1, 0, 1);
        panelCentral.add(labelVlrMedico, c);

        // F2 in the code field opens the same convênio search as the side button.
        textConvenio.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaConvenio();
                }
            }
        });

        textConvenio.addFocusListener(new FocusAdapter() {

            // Clearing the field drops the selected convênio, so validaCampos fails. Any other
            // text is looked up under Variaveis.filialPadrao when focus leaves.
            public void focusLost(FocusEvent e) {
                if (Funcoes.textoVazio(textConvenio)) {
                    labelVlrConvenio.setText("");
                    convenioAux = null;
                } else {
                    buscaConvenio(Variaveis.filialPadrao, textConvenio.getText());
                }
            }
        });

        textCrmMedico.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaMedico();
                }
            }
        });

        textCrmMedico.addFocusListener(new FocusAdapter() {

            // The CRM is combined with whatever council and state are selected at that moment, so
            // changing a combo after leaving the field triggers no new lookup.
            public void focusLost(FocusEvent e) {
                if (Funcoes.textoVazio(textCrmMedico)) {
                    labelVlrMedico.setText("");
                    medicoAux = null;
                } else {
                    buscaMedico(Variaveis.filialPadrao, textCrmMedico.getText(), comboUfs.getSelectedItem().toString(),
                                    comboConselhos.getSelectedItem().toString());
                }
            }
        });

        // The initial data is loaded last, once every component and listener exists, and focus
        // then goes to the convênio code.
        setSize(530, 130);
        setResizable(false);
        ScreenUtil.centralizar(this);
        carregaDados();
        ScreenUtil.requisitarFoco(textConvenio);
    }

    private void carregaDados() {
        // Each record is cleared before its lookup, so an empty initial key leaves it null and the
        // dialog starts unable to pass validaCampos.
        convenioAux = null;
        buscaConvenio(Variaveis.filialPadrao, codigoConvenio);
        medicoAux = null;
        buscaMedico(Variaveis.filialPadrao, crmMedico, ufMedico, conselhoMedico);
    }

    private void buscaConvenio(String filial, String codigoConvenio) {
        // An empty code changes nothing. When the service returns null, the label shows "Não
        // cadastrado"; when it throws, the message is shown and convenioAux keeps its earlier
        // value for the check below.
        if (!Funcoes.textoVazio(codigoConvenio)) {
            try {
                convenioAux = (ConvenioVO) new ConvenioService().getVO(filial, codigoConvenio);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Erro ao carregar os dados do convênio.", e.getStackTrace());
            }

            if (convenioAux != null) {
                textConvenio.setText(convenioAux.getCodigo().toString());
                labelVlrConvenio.setText(convenioAux.getFantasia());
            } else {
                labelVlrConvenio.setText("Não cadastrado");
            }
        }
    }

    private void buscaMedico(String filial, String crmMedico, String ufMedico, String conselhoMedico) {
        // All three parts of the key must be non-empty, or nothing changes. The LinkedHashMap
        // keeps the keys in insertion order: filial, CRM, UF, council.
        if (!Funcoes.textoVazio(crmMedico) && !Funcoes.textoVazio(conselhoMedico) && !Funcoes.textoVazio(ufMedico)) {
            LinkedHashMap<String, Object> chaves = new LinkedHashMap<String, Object>();
            chaves.put("fil_codigo", filial);
            chaves.put("med_crm", crmMedico);
            chaves.put("med_uf", ufMedico);
            chaves.put("med_conselho", conselhoMedico);
            try {
                medicoAux = (MedicoVO) new MedicoService().getVO(chaves);
            }catch (ThreadDaoException e) {
                ErrorLogger.mostraMensagem(this, "Erro ao carregar os dados do médico.", e.getStackTrace());
            }
            if (medicoAux != null) {
                // A found record writes its own council, state and CRM back into the controls.
                comboConselhos.setSelectedItem(medicoAux.getConselho());
                comboUfs.setSelectedItem(medicoAux.getUf());
                textCrmMedico.setText(medicoAux.getCrm());
                labelVlrMedico.setText(medicoAux.getNome());
            } else {
                labelVlrMedico.setText("Não cadastrado");
            }
        }
    }

    private boolean validaCampos() {
        // Only checks that both lookups produced a record; text typed but not yet looked up does
        // not count.
        if (convenioAux == null) {
            return false;
        }
        if (medicoAux == null) {
            return false;
        }
        return true;
    }

    protected boolean acaoOk() {
        return validaCampos();
    }

    /**
     * super handles the base dialog's own buttons first, and the two search buttons are then
     * dispatched by source.
     */
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);

        if (e.getSource() == buttonConvenio) {
            pesquisaConvenio();
        } else if (e.getSource() == buttonMedico) {
            pesquisaMedico();
        }
    }

    private void pesquisaConvenio() {
        // The search is opened with this window as owner and an empty ConvenioVO; a null result
        // leaves the current selection untouched.
        ConvenioVO convenio = (ConvenioVO) new ConvenioService().pesquisaVO(this, new ConvenioVO(),
                        "Pesquisando convênios", false);
        if (convenio != null) {
            convenioAux = convenio;
            textConvenio.setText(convenio.getCodigo().toString());
            labelVlrConvenio.setText(convenio.getFantasia());
        }
    }

    private void pesquisaMedico() {
        // Same flow as pesquisaConvenio: a chosen médico replaces medicoAux and refills all three
        // key controls plus the name label.
        MedicoVO medico = (MedicoVO) new MedicoService().pesquisaVO(this, new MedicoVO(), "Pesquisando médicos", false);
        if (medico != null) {
            medicoAux = medico;
            comboConselhos.setSelectedItem(medico.getConselho());
            comboUfs.setSelectedItem(medico.getUf());
            textCrmMedico.setText(medico.getCrm());
            labelVlrMedico.setText(medico.getNome());
        }
    }

    /**
     * Returns null until a convênio has been resolved.
     */
    public ConvenioVO getConvenio() {
        return convenioAux;
    }

    public MedicoVO getMedico() {
        return medicoAux;
    }
}
