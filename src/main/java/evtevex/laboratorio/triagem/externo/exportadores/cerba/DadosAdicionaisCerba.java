/*
 * Collects the extra data the Cerba lab needs for each exam of a requisition and stores it on the
 * exam records. For each exam, carregaAdicionais asks DadosAdicionaisService for the exam XML and
 * its InfoComplementar list. Values already present are written straight through atualizaValores.
 * Otherwise the modal dialog is rebuilt with one field per item and shown, and its fields are read
 * back once Ok or Cancel hides it. The dialog instance and isConfirmarDados are reused across
 * exams and calls.
 */
package evtevex.laboratorio.triagem.externo.exportadores.cerba;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.DadosAdicionais;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.util.parsers.cerba.ParserImportacaoCerba;
import evtevex.service.exportadores.DadosAdicionaisService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Classe para definir os dados adicionais do exame Cerba
 */
public class DadosAdicionaisCerba extends JDialog implements DadosAdicionais, ActionListener {
	/**
	 * Items shown in the dialog, replaced on every configurarDadosAdicionais call.
	 */
	List<InfoComplementar> dados;
	/**
	 * Requisition being processed; set by carregaAdicionais and passed to the service when
	 * building each exam's items.
	 */
	Registro requisicao;

	JPanel panelExame = new JPanel(new GridBagLayout());
	JPanel panelDados = new JPanel(new GridBagLayout());
	JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	JButton botaoOk = ComponenteFactory.novoJButton("Ok", 'O', this);
	JButton botaoCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	JLabel labelExame = new JLabel();
	JLabel labelRequisicao = new JLabel();
	/**
	 * When true, the dialog is shown even if the items already have values; set only by the
	 * three-argument carregaAdicionais and kept for later calls.
	 */
	private boolean isConfirmarDados = false;
	private DadosAdicionaisService service;

	public DadosAdicionaisCerba() {
		// The dialog is modal and owned by the main Laboratorio window, so setVisible(true) blocks
		// the caller until Ok or Cancel hides it.
		super(Laboratorio.getInstancia());
		setModal(true);
		setLayout(new BorderLayout());
		add(panelDados, BorderLayout.CENTER);
		panelBotoes.add(botaoOk);
		panelBotoes.add(botaoCancelar);
		add(panelBotoes, BorderLayout.SOUTH);
		add(panelExame, BorderLayout.NORTH);
		setTitle("Dados Adicionais");
		Funcoes.montaEnter(panelDados);
		Funcoes.montaEnter(panelBotoes);
		
		service = new DadosAdicionaisService();
	}

	/**
	 * Rebuilds both panels from scratch because the same dialog is reused for every exam. The
	 * header has two lines, requisition with patient and then exam. Below it comes one row per
	 * item: a name label, an input field whose component name is the item's tag, and a unit label.
	 * Focus goes to the first field; with an empty list the data panel stays blank.
	 */
	@SuppressWarnings("unchecked")
	public void configurarDadosAdicionais(List<InfoComplementar> dados, String exame, String requisicao, String paciente) {
		this.dados = dados;
		GridBagConstraints c = new GridBagConstraints();

		labelExame.setText("Exame: " + exame);
		labelRequisicao.setText("Requisição:" + requisicao + " - " + paciente);
		panelExame.removeAll();
		panelExame.setLayout(new GridBagLayout());
		//Adiciona o label do exame
		c = new GridBagConstraints();
		GridBagConstraints restricoesExame = c;
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		panelExame.add(labelRequisicao, c);
		c.gridy++;
		panelExame.add(labelExame, c);
		
		// Row counter; gridy is set after each item so the next one lands on the following row.
		int i = 0;
		panelDados.removeAll();
		panelDados.setLayout(new GridBagLayout());
		TTextField editDadoPrimeiro = null;
		c = new GridBagConstraints();
		GridBagConstraints restricoesDados = c;
		c.anchor = GridBagConstraints.WEST;
		for (InfoComplementar dado : dados) {
			JLabel labelDado = new JLabel(dado.getNome());
			JLabel labelUnidade = new JLabel(dado.getUnidade());
			c.gridx = 0;
			c.weightx = 0;
			GridBagConstraints restricoesRotulo = c;
			c.fill = GridBagConstraints.NONE;
			panelDados.add(labelDado, c);
			TTextField editDado;
			// Matched on the display name. Volume gets an integer field and a "(ml)" suffix.
			// Volume, Altura and Peso are pre-filled with the current value, and any other item is
			// not pre-filled here.
			if (labelDado.getText().equals("Volume")) {
				labelDado.setText(labelDado.getText() + "(ml)");
				editDado = new TTextField(4, TTextField.INTEIRO);
				editDado.setText(dado.getValor().toString());
			} else if (labelDado.getText().equals("Altura")) {
				editDado = ComponenteFactory.novoTTextField(3, 2);
				editDado.setText(dado.getValor().toString());
			} else if (labelDado.getText().equals("Peso")) {
				editDado = ComponenteFactory.novoTTextField(5, 2);
				editDado.setText(dado.getValor().toString());
			} else {
				editDado = ComponenteFactory.novoTTextField(15, 3);
			}

			editDado.setPreferredSize(new Dimension(100, 20));
			// This tag, stored as the component name, is what carregaDadosAdicionais later passes
			// to atualizaValores as the field key.
			editDado.setName(dado.getTag());
			c.gridx = 1;
			c.weightx = 1;
			GridBagConstraints restricoesCampo = c;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelDados.add(editDado, c);
			c.gridx = 2;
			c.weightx = 0;
			GridBagConstraints restricoesUnidade = c;
			c.fill = GridBagConstraints.NONE;
			panelDados.add(labelUnidade, c);
			if (editDadoPrimeiro == null) {
				editDadoPrimeiro = editDado;
			}
			c.gridy = i + 1;
			i++;
		}
		if (editDadoPrimeiro != null) {
			ScreenUtil.requisitarFoco(editDadoPrimeiro);
		}
		setLocationRelativeTo(getParent());
		pack();
	}

	/**
	 * Processes each exam in listaexames in order and stops at the first one that fails, returning
	 * false; a missing or empty list means nothing to collect, so it returns true.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao) {
		ArrayList<Registro> exames = (ArrayList<Registro>) requisicao.getValor("listaexames");
		if (exames == null || exames.size() == 0) {
			return true;
		}

		Statement st = Conexao.getStatement();
		this.requisicao = requisicao;

		// Percorre a lista de exames da requisição
		for (Registro r : exames) {
			if (!carregaDadosAdicionais(r.getString("exa_codigo"), r.getString("mco_codigo"), codLabExterno, st, r,
					requisicao.getString("req_codigo"), requisicao.getString("pac_nome"))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns true when the exam needs no input, when its values are already known and no
	 * confirmation is asked, or when the user filled every field. Returns false on SQLException or
	 * when any field is left empty, which includes Cancel because it blanks the fields.
	 */
	@SuppressWarnings("unchecked")
	private boolean carregaDadosAdicionais(String exame, String material, String codLabExterno, Statement st, Registro exa, String requisicao, String paciente) {
		try {
			
			// Fresh for each exam, then stored whole on the exam record under dadosAdicionais by
			// each atualizaValores call.
			HashMap<String, String> dadosComValores = new HashMap<String, String>();

			String xml = service.getXMLExame(exa, codLabExterno, Conexao.getStatement());
			Registro exameCerba = ParserImportacaoCerba.getExame(xml, exame, material);
			
			// No XML for this exam means there is no extra data to ask for.
			if (Funcoes.textoVazio(xml)) {
				return true;
			}
			
			List<InfoComplementar> infoComplementares = service.carregaInfoComplementarCerba(exameCerba, exa, this.requisicao);
			
			// Skips the dialog when the service reports values and either confirmation is off or
			// the list is empty; e.g. isConfirmarDados true with two filled items still opens the
			// dialog.
			if (service.contemValores(infoComplementares) && (!isConfirmarDados || infoComplementares.isEmpty())) {
				for (InfoComplementar info : infoComplementares) {
					atualizaValores(exa, info.getTag(), info.getValor().toString(), dadosComValores);
				}
				return true;
			}else{
				configurarDadosAdicionais(infoComplementares, exame, requisicao, paciente);
			}
			
			// Blocks here until Ok or Cancel hides the modal dialog.
			setVisible(true);

			// Percorre todos os componentes (campos dos dados adicionais)
			for (Component c : panelDados.getComponents()) {
				if (c instanceof TTextField) {
					TTextField textField = (TTextField) c;
					// One blank field rejects the whole exam, and through carregaAdicionais the
					// whole requisition.
					if(Funcoes.textoVazio(textField)) {
						Funcoes.mensagem(this, "O exame " + exame + " possui dados adicionais que não foram preenchidos!", Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}
					String valor = ((TTextField) c).getText();
					
					atualizaValores(exa, ((TTextField) c).getName(), valor, dadosComValores);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Normalises one value and records it. Commas become dots, and the text is parsed as a float,
	 * or 0 when it is empty or non-numeric. Volume is truncated to an int and also copied to
	 * exr_volumediurese, and Peso is rounded. The result then passes through
	 * StringUtil.limpaString with the list , . / - before being put in the map. Examples: Peso
	 * "72,6" gives 72.6 and then "73"; Volume "1500,9" gives "1500"; Volume "abc" gives "0".
	 */
	@SuppressWarnings("unchecked")
	public static void atualizaValores(Registro exa, String nomeCampo, String valor, HashMap<String, String> dadosComValores) {
		// Matched by substring of the field key, so one key can enter more than one branch.
		boolean isVolume = nomeCampo.contains("Volume");
		boolean isPeso = nomeCampo.contains("Peso");
		boolean isAltura = nomeCampo.contains("Altura");

		valor = valor.replace(",", ".");

		float v = (!Funcoes.textoVazio(valor)) && Funcoes.isNumeric(valor) ? Float.valueOf(valor) : 0f;
		if (isVolume) {
			valor = String.valueOf((int)v);
 			exa.setValor("exr_volumediurese", valor);
		}
		if (isPeso) {
			int peso = Math.round(v);
			valor = String.valueOf(peso);
		}
		// A height without a dot, e.g. "180", is kept as typed; a non-numeric value containing a
		// dot becomes "0".
		if (isAltura) {
			// Altura goes in centimetres, e.g. "1,75" becomes "175" and "1,8" becomes "180".
			String altura = valor.contains(".") ? String.valueOf(Math.round(v * 100)) : valor;
			valor = altura;
		}
		valor = StringUtil.limpaString(valor, new String[] { ",", ".", "/", "-" });
		dadosComValores.put(nomeCampo, valor);
		exa.setValor("dadosAdicionais", dadosComValores);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Ok only hides the dialog, which releases the blocked setVisible(true) call so the fields
		// are read.
		if (e.getSource() == botaoOk) {
			setVisible(false);
		} else if (e.getSource() == botaoCancelar) {
			// Cancel blanks every field first so the empty-field check makes the exam fail.
			for (Component c : panelDados.getComponents()) {
				if (c instanceof TTextField) {
					((TTextField) c).setText("");
				}
			}
			setVisible(false);
		}
	}

	/**
	 * Método que depende quando pode ou não ser chamado a tela
	 */
	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao, boolean isConfirmarDados) {
		// Stored in the field, so it also governs later calls to the two-argument form.
		this.isConfirmarDados = isConfirmarDados;
		return carregaAdicionais(codLabExterno, requisicao);
	}

	@Override
	public List<InfoComplementar> carregaAdicionais(String filial, String exame, String material, String codLabExterno, Statement st) throws NumberFormatException, SQLException {
		// Items are produced per exam inside carregaDadosAdicionais, so this form yields none.
		return Collections.emptyList();
	}

}
