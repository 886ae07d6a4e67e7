/*
 * Dialog shown when no doctor matches a CNS, letting the user choose the requisition's doctor
 * instead. It is built once by montarTela, which lays out a header message, a read-only panel for
 * the doctor's CNES data, a read-only panel for the chosen doctor, and the OK/Cancel buttons from
 * the base class. Pressing "Pesquisar médicos" runs pesquisarMedico, which copies council, CRM,
 * UF, name and CPF from the search result into the second panel. acaoOk accepts only once a CRM is
 * filled, and getMedicoSelecionado then returns UF, CRM and council.
 */
package evtevex.integracaooperadoras.sistemas.ipmsaude;

import evtevex.comum.ConstantesGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialogo para selecionar o medico da requisicao quando o medico com o CNS informado nao e encontrado.
 */
public class BuscaMedico extends AbstractDialogoOKCancelar implements ActionListener {

	private static String TITULO = "Selecionar médico da requisição";
	/**
	 * Shown only in the header message; it is set before montarTela runs so the text includes it.
	 */
	private String cnes = "";
	private JLabel lblMSG = new JLabel();
	private JButton buttonConsultarCNES = new JButton("Consultar CNES");
	private JButton buttonPesquisarMedicos = new JButton("Pesquisar médicos");

	private JLabel lblNomeMedicoCNES = new JLabel("Nome:");
	private JLabel lblCNS = new JLabel("CNS:");
	private JLabel lblCBO = new JLabel("CBO:");
	private JLabel lblCPFMedicoCNES = new JLabel("CPF:");
	private TTextField textNomeMedicoCNES = new TTextField();
	private TTextField textCNS = new TTextField();
	private TTextField textCBO = new TTextField();
	private TTextField textCPFMedicoCNES = new TTextField();
	private TTextField textDescCBO = new TTextField();

	private JLabel lblConselho = new JLabel("Conselho: ");
	private JLabel lblNomeMedicoRequisicao = new JLabel("Nome:");
	private JLabel lblCPFMedicoRequisicao = new JLabel("  CPF: ");

	private JComboBox comboConselho = new JComboBox<>(ConstantesGerais.CONSELHOS);
	private JComboBox comboUf = new JComboBox<>(ConstantesGerais.ESTADOS);

	private TTextField textCrm = new TTextField();
	private TTextField textNomeMedicoRequisicao = new TTextField();
	private TTextField textCPFMedicoRequisicao = new TTextField();
	private JPanel panelDadosMedico = new JPanel(new GridBagLayout());
	private JPanel panelMedicoRequisicao = new JPanel(new GridBagLayout());
	private JPanel panelGeral = new JPanel();

	/**
	 * Any pai that is not a Frame is cast to Dialog, so a Window of another type throws
	 * ClassCastException. A null pai goes to the Dialog constructor, because instanceof is false
	 * for null.
	 */
	public static BuscaMedico novaInstancia(Object pai, String cnes) {
		if (pai instanceof Frame) {
			return new BuscaMedico((Frame) pai, cnes);
		} else {
			return new BuscaMedico((Dialog) pai, cnes);
		}
	}

	public BuscaMedico(Frame pai, String cnes) {
		// montarTela sets the 450x300 size before setLocationRelativeTo, so the dialog is centred
		// on pai using its final size.
		super(pai, TITULO);
		this.cnes = cnes;
		montarTela();
		setLocationRelativeTo(pai);
	}

	public BuscaMedico(Dialog pai, String cnes) {
		super(pai, TITULO);
		this.cnes = cnes;
		montarTela();
		setLocationRelativeTo(pai);
	}

	/**
	 * The GridBagConstraints object is reused between adds; each field is set before the add that
	 * needs it, because GridBagLayout copies the constraints at each add.
	 */
	private void montarTela() {
		this.setIconImage(ImagemUtils.carregaImagemEvtevex("icone16x16.png").getImage());
		this.setSize(new java.awt.Dimension(450, 300));
		this.setResizable(false);

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;

		JPanel pnlAux = new JPanel(new GridBagLayout());
		lblMSG.setText("Médico com o CNS " + cnes + " não encontrado");
		buttonConsultarCNES.setPreferredSize(new Dimension(123, 20));

		c.weightx = 1;
		c.weighty = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		pnlAux.add(lblMSG, c);
		c.gridx++;
		c.anchor = GridBagConstraints.EAST;
		pnlAux.add(buttonConsultarCNES, c);
		// The message sits in column 0 and the button in column 1; both have weightx 1, so they
		// share the width, with the message pushed left and the button pushed right.
		this.add(pnlAux, BorderLayout.NORTH);

		panelGeral.add(panelDadosMedico, BorderLayout.NORTH);
		panelGeral.add(panelMedicoRequisicao, BorderLayout.SOUTH);
		this.add(panelGeral, BorderLayout.CENTER);

		montaPanelMedicoCNES();
		montaPanelMedicoRequisicao();
		this.add(getPanelBotoesDireita(), BorderLayout.SOUTH);
		// The CNES lookup button starts disabled, and no shown code enables it.
		buttonConsultarCNES.setEnabled(false);
		buttonConsultarCNES.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				consultarCNS();
			}
		});

		buttonPesquisarMedicos.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pesquisarMedico();
			}
		});
	}

	/**
	 * Grid of the chosen-doctor panel. Row 0 holds the search button across three columns. Row 1
	 * holds council, CRM, UF and the CPF label and field in columns 0 to 5. Row 2 holds the name
	 * field starting at column 1 and spanning six columns.
	 */
	private void montaPanelMedicoRequisicao() {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new java.awt.Insets(1, 0, 1, 0);

		panelMedicoRequisicao.setBorder(new javax.swing.border.TitledBorder("Informar médico da requisição"));
		panelMedicoRequisicao.setPreferredSize(new java.awt.Dimension(445, 85));

		c.gridwidth = 3;
		buttonPesquisarMedicos.setMinimumSize(new java.awt.Dimension(150, 20));
		buttonPesquisarMedicos.setMaximumSize(new java.awt.Dimension(150, 20));
		buttonPesquisarMedicos.setPreferredSize(new java.awt.Dimension(150, 20));
		panelMedicoRequisicao.add(buttonPesquisarMedicos, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelMedicoRequisicao.add(lblConselho, c);

		c.gridx++;
		// The combos are disabled and the text fields are not editable or focusable, so these
		// values change only through pesquisarMedico.
		comboConselho.setEnabled(false);
		comboConselho.setMinimumSize(new java.awt.Dimension(60, 20));
		comboConselho.setMaximumSize(new java.awt.Dimension(60, 20));
		comboConselho.setPreferredSize(new java.awt.Dimension(60, 20));
		panelMedicoRequisicao.add(comboConselho, c);

		c.gridx++;
		textCrm.setEditable(false);
		textCrm.setFocusable(false);
		textCrm.setMinimumSize(new java.awt.Dimension(60, 20));
		textCrm.setMaximumSize(new java.awt.Dimension(60, 20));
		textCrm.setPreferredSize(new java.awt.Dimension(60, 20));
		panelMedicoRequisicao.add(textCrm, c);

		c.gridx++;
		comboUf.setEnabled(false);
		comboUf.setMinimumSize(new java.awt.Dimension(60, 20));
		comboUf.setMaximumSize(new java.awt.Dimension(60, 20));
		comboUf.setPreferredSize(new java.awt.Dimension(60, 20));
		panelMedicoRequisicao.add(comboUf, c);

		c.gridx++;
		panelMedicoRequisicao.add(lblCPFMedicoRequisicao, c);

		c.gridx++;
		textCPFMedicoRequisicao.setEditable(false);
		textCPFMedicoRequisicao.setFocusable(false);
		textCPFMedicoRequisicao.setMinimumSize(new java.awt.Dimension(161, 20));
		textCPFMedicoRequisicao.setMaximumSize(new java.awt.Dimension(161, 20));
		textCPFMedicoRequisicao.setPreferredSize(new java.awt.Dimension(161, 20));
		panelMedicoRequisicao.add(textCPFMedicoRequisicao, c);

		c.gridy++;
		c.gridx = 0;
		panelMedicoRequisicao.add(lblNomeMedicoRequisicao, c);

		c.gridx++;
		c.gridwidth = 6;
		textNomeMedicoRequisicao.setEditable(false);
		textNomeMedicoRequisicao.setFocusable(false);
		textNomeMedicoRequisicao.setMinimumSize(new java.awt.Dimension(375, 20));
		textNomeMedicoRequisicao.setMaximumSize(new java.awt.Dimension(375, 20));
		textNomeMedicoRequisicao.setPreferredSize(new java.awt.Dimension(375, 20));
		panelMedicoRequisicao.add(textNomeMedicoRequisicao, c);
	}

	/**
	 * Grid of the CNES panel. Row 0 holds the name across three columns. Row 1 holds CNS and CPF.
	 * Row 2 holds the CBO code and its description across two columns. Every field is read-only,
	 * and nothing in this class writes into them.
	 */
	private void montaPanelMedicoCNES() {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new java.awt.Insets(1, 2, 1, 2);

		panelDadosMedico.setBorder(new javax.swing.border.TitledBorder("Dados do médico no CNES"));
		panelDadosMedico.setPreferredSize(new java.awt.Dimension(445, 85));
		panelDadosMedico.add(lblNomeMedicoCNES, c);
		textNomeMedicoCNES.setEditable(false);
		textNomeMedicoCNES.setFocusable(false);
		textNomeMedicoCNES.setMinimumSize(new java.awt.Dimension(393, 20));
		textNomeMedicoCNES.setMaximumSize(new java.awt.Dimension(393, 20));
		textNomeMedicoCNES.setPreferredSize(new java.awt.Dimension(393, 20));
		c.gridx++;
		c.gridwidth = 3;
		panelDadosMedico.add(textNomeMedicoCNES, c);

		c.gridwidth = 1;
		c.gridy++;
		c.gridx = 0;
		panelDadosMedico.add(lblCNS, c);
		c.gridx++;
		textCNS.setEditable(false);
		textCNS.setFocusable(false);
		textCNS.setMinimumSize(new java.awt.Dimension(180, 20));
		textCNS.setMaximumSize(new java.awt.Dimension(180, 20));
		textCNS.setPreferredSize(new java.awt.Dimension(180, 20));
		panelDadosMedico.add(textCNS, c);

		c.gridx++;
		panelDadosMedico.add(lblCPFMedicoCNES, c);
		c.gridx++;
		textCPFMedicoCNES.setEditable(false);
		textCPFMedicoCNES.setFocusable(false);
		textCPFMedicoCNES.setMinimumSize(new java.awt.Dimension(180, 20));
		textCPFMedicoCNES.setMaximumSize(new java.awt.Dimension(180, 20));
		textCPFMedicoCNES.setPreferredSize(new java.awt.Dimension(180, 20));
		panelDadosMedico.add(textCPFMedicoCNES, c);

		c.gridy++;
		c.gridx = 0;
		panelDadosMedico.add(lblCBO, c);
		c.gridx++;
		textCBO.setEditable(false);
		textCBO.setFocusable(false);
		textCBO.setMinimumSize(new java.awt.Dimension(180, 20));
		textCBO.setMaximumSize(new java.awt.Dimension(180, 20));
		textCBO.setPreferredSize(new java.awt.Dimension(180, 20));
		panelDadosMedico.add(textCBO, c);
		c.gridx++;
		c.gridwidth = 2;
		textDescCBO.setEditable(false);
		textDescCBO.setFocusable(false);
		textDescCBO.setMinimumSize(new java.awt.Dimension(209, 20));
		textDescCBO.setMaximumSize(new java.awt.Dimension(209, 20));
		textDescCBO.setPreferredSize(new java.awt.Dimension(209, 20));
		panelDadosMedico.add(textDescCBO, c);
	}

	/**
	 * A null result from Pesquisas.medico leaves the panel unchanged. Otherwise every one of the
	 * five keys must be present and non-null, because each value is read with toString().
	 */
	private void pesquisarMedico() {
		Hashtable resultado = Pesquisas.medico(Laboratorio.getInstancia(), true);
		boolean retorno = resultado != null;
		if (retorno) {
			// The combos are not editable, so a council or UF that is not in ConstantesGerais
			// keeps the previous selection; in a new dialog that is the first entry of the list.
			comboConselho.setSelectedItem(resultado.get("med_conselho").toString());
			textCrm.setText(resultado.get("med_crm").toString());
			textNomeMedicoRequisicao.setText(resultado.get("med_nome").toString());
			textCPFMedicoRequisicao.setText(resultado.get("med_cpf").toString());
			comboUf.setSelectedItem(resultado.get("med_uf").toString());
			// Moves focus to OK once a doctor has been filled in.
			ScreenUtil.requisitarFoco(buttonOK);

		}
	}

	private void consultarCNS() {
	}

	/**
	 * Name and CPF are shown on screen but not copied into the MedicoVO; the CRM is trimmed before
	 * it is stored.
	 */
	public MedicoVO getMedicoSelecionado() {
		MedicoVO medicoVO = new MedicoVO();
		medicoVO.setUf(comboUf.getSelectedItem().toString());
		medicoVO.setCrm(textCrm.getText().trim());
		medicoVO.setConselho(comboConselho.getSelectedItem().toString());
		return medicoVO;
	}

	/**
	 * The CRM field counts as the sign that a doctor was chosen, since only pesquisarMedico fills
	 * it. When it is empty, a warning is shown, focus goes to the search button and false is
	 * returned; otherwise true is returned.
	 */
	@Override
	protected boolean acaoOk() {
		if (Funcoes.textoVazio(textCrm)) {
			Funcoes.mensagem(this, "Informe o médico.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(buttonPesquisarMedicos);
			return false;
		}
		return true;
	}

}
