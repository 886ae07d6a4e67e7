/*
 * Collects the extra per-exam values an external lab needs for a requisition and stores them on
 * the exam and requisition records. It reads the fields each exam needs from the exam's XML, then
 * either fills them from stored values or asks the user in a modal dialog. carregaAdicionais first
 * loads the medication names, then calls carregaDadosAdicionais once for each exam/material pair.
 * That method builds the form with configurarDadosAdicionais, blocks on setVisible and passes each
 * named field to atualizaValores. One dialog instance, with its panels and the isConfirmarDados
 * flag, is reused for every exam, so the panels are rebuilt each time.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.DadosAdicionais;
import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DadosAdicionaisEvtevexWS extends JDialog implements DadosAdicionais, ActionListener {

	protected static final String	EXR_VOLUMEDIURESE	= "exr_volumediurese";

	protected static final String	EXR_PLAQUETA		= "exr_plaquetas";

	protected static final String	EXR_IDADE			= "exr_idade";

	protected static final String	PAC_DUM				= "pac_dum";

	protected static final String	REQ_ALTURA			= "req_altura";

	protected static final String	REQ_PESO			= "req_peso";

	protected static final String	PAC_CPF				= "pac_cpf";

	protected static final String	TIPO				= "tipo";

	protected static final String	ALTURA				= "altura";

	protected static final String	PESO				= "peso";

	protected static final String	VOLUME				= "volume";

	protected static final String	DUM					= "dum";

	protected static final String	IDADE				= "idade";

	protected static final String	RG					= "rg";

	protected static final String	CPF					= "cpf";

	protected static final String	NUMERO				= "numero";

	List<InfoComplementar>			dados;

	JPanel							panelExame			= new JPanel(new GridBagLayout());

	JPanel							panelDados			= new JPanel(new GridBagLayout());

	JPanel							panelBotoes			= new JPanel(new FlowLayout(FlowLayout.RIGHT));

	JButton							botaoOk				= ComponenteFactory.novoJButton("Ok", 'O', this);

	JButton							botaoCancelar		= ComponenteFactory.novoJButton("Cancelar", 'C', this);

	JLabel							labelExame			= new JLabel();

	JLabel							labelRequisicao		= new JLabel();

	private DadosAdicionaisService	service;

	/**
	 * Set by the three-argument carregaAdicionais. When true, the dialog is shown even if stored
	 * values exist, so the user can confirm them. The flag stays set on this instance for later
	 * calls.
	 */
	private boolean					isConfirmarDados	= false;

	public DadosAdicionaisEvtevexWS() {

		super(Laboratorio.getInstancia());

		this.setModal(true);

		this.setLayout(new BorderLayout());

		this.add(panelDados, BorderLayout.CENTER);

		panelBotoes.add(botaoOk);

		panelBotoes.add(botaoCancelar);

		this.add(panelBotoes, BorderLayout.SOUTH);

		this.add(panelExame, BorderLayout.NORTH);

		this.setTitle("Dados Adicionais");

		Funcoes.montaEnter(panelDados);

		Funcoes.montaEnter(panelBotoes);

		service = new DadosAdicionaisService();

	}

	/**
	 * Clears what the previous exam left, then adds one row per InfoComplementar: name label,
	 * input field and unit label in grid columns 0, 1 and 2. The field's type and size depend on
	 * its tag, matched ignoring case.
	 */
	@SuppressWarnings("deprecation")
	public void configurarDadosAdicionais(List<InfoComplementar> _infoComplementar, String exame, String requisicao,
			String nomePaciente) {

		GridBagConstraints c = new GridBagConstraints();

		JLabel labelDado;

		JLabel labelUnidade;

		TTextField editDado;

		labelExame.setText("Exame: " + exame);
		labelRequisicao.setText("Requisição:" + requisicao + " - " + nomePaciente);
		panelExame.removeAll();
		panelExame.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		panelExame.add(labelRequisicao, c);
		c.gridy++;
		panelExame.add(labelExame, c);
		panelDados.removeAll();
		panelDados.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;

		int indice = 0;
		for (InfoComplementar info : _infoComplementar) {

			labelDado = new JLabel(info.getNome());

			labelUnidade = new JLabel(info.getUnidade());

			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			panelDados.add(labelDado, c);

			if (info.getTag().equalsIgnoreCase("peso")) {

				editDado = ComponenteFactory.novoTTextField(5, 2);
				editDado.setText(info.getValor().toString());
			}
			else if (info.getTag().equalsIgnoreCase("volume")) {

				editDado = new TTextField(4, TTextField.INTEIRO);
				editDado.setText(info.getValor().toString());
			}
			else if (info.getTag().equalsIgnoreCase("altura")) {

				editDado = ComponenteFactory.novoTTextField(3, 1);
				// Height is shown without its decimal point, e.g. a stored 1.75 appears as 175.
				editDado.setText(info.getValor().toString().replace(".", ""));
			}
			else if (info.getTag().equalsIgnoreCase("dum")) {

				editDado = ComponenteFactory.novoTTextField(8, 4);
				editDado.setText(info.getValor().toString());
			}
			else if (info.getTag().equalsIgnoreCase("tempodiurese")
					|| info.getTag().equalsIgnoreCase("tempojejum")) {

				editDado = ComponenteFactory.novoTTextField(5, 6);
				editDado.setText(info.getValor().toString());

			}
			else if (info.getTag().equalsIgnoreCase("periodogestacional")) {
				editDado = new TTextField(2, TTextField.INTEIRO);
				editDado.setText(info.getValor().toString());

			}
			else if (info.getTag().equalsIgnoreCase("medicamento")) {
				editDado = new TTextField(500, TTextField.TEXTO);
				editDado.setText(info.getValor().toString());
			}
			else {

				editDado = ComponenteFactory.novoTTextField(15, 3);

			}

			editDado.setPreferredSize(new Dimension(100, 20));

			// The tag becomes the component name because carregaDadosAdicionais reads it back as
			// the field name given to atualizaValores.
			editDado.setName(info.getTag());

			if (info.getTag().equalsIgnoreCase("medicamento")) {
				editDado.setPreferredSize(new Dimension(300, 20));
			}

			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelDados.add(editDado, c);

			c.gridx = 2;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			panelDados.add(labelUnidade, c);

			c.gridy = indice + 1;

			indice++;

			if (indice == 0)
				ScreenUtil.requisitarFoco(editDado);

		}

		this.setLocationRelativeTo(this.getParent());

		this.pack();

	}

	/**
	 * An absent or empty listaexames list counts as success. A later record with the same
	 * exa_codigo+mco_codigo pair copies the first record's dadosadicionais, so the user is asked
	 * once per pair. The first record is always processed before any duplicate reaches that copy.
	 * The method returns false at the first exam that fails.
	 */
	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao) {

		ArrayList<Registro> exames = (ArrayList<Registro>) requisicao.getValor("listaexames");

		if (exames == null || exames.size() == 0) return true;

		// carregar a string de medicamentos
		carregarMedicamento(requisicao);

		Statement st = Conexao.getStatement();

		Registro exa = null;

		Map<String, Registro> chaves = new HashMap<String, Registro>();

		for (Registro r : exames) {

			String chave = r.getString("exa_codigo").concat(r.getString("mco_codigo"));

			if (chaves.containsKey(chave)) {

				r.setValor("dadosadicionais", chaves.get(chave).getValor("dadosadicionais"));

				continue;

			}

			chaves.put(chave, r);

			exa = r;

			if (!carregaDadosAdicionais(codLabExterno, st, exa, requisicao)) return false;
		}

		return true;
	}

	/**
	 * Joins the descriptions of the requisition's medications with ", ", e.g. rows A and B give
	 * "A, B". The result is stored under medicamentos only when at least one row came back. A
	 * SQLException is printed, and the key is left unset.
	 */
	private void carregarMedicamento(Registro requisicao) {

		StringBuilder medicamentos = new StringBuilder();

		StringBuilder bui = new StringBuilder();

		bui.append("\tselect m.mto_descricao as descricao from requisicaomedicamento r ");
		bui.append(" inner join medicamentos m on r.fil_codigo = m.fil_codigo and r.mto_codigo = m.mto_codigo ");
		bui.append(" where r.fil_codigo = ").append(requisicao.getString("fil_codigo"));
		bui.append(" and r.req_codigo =  ").append(requisicao.getString("req_codigo"));

		Statement st = Conexao.getStatement();

		try {

			ResultSet rs = st.executeQuery(bui.toString());

			while (rs.next()) {

				if (medicamentos.toString().isEmpty())
					medicamentos.append(rs.getString("descricao"));
				else
					medicamentos.append(", ").append(rs.getString("descricao"));

			}

			if (!medicamentos.toString().isEmpty()) requisicao.setValor("medicamentos", medicamentos.toString());

		}
		catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * An exam without XML succeeds with nothing stored. The dialog is skipped when the service
	 * reports values and either no confirmation is asked or the list is empty; the values then go
	 * straight to atualizaValores.
	 */
	private boolean carregaDadosAdicionais(String codLabExterno, Statement st, Registro exa, Registro req) {

		String exame = exa.getString("exa_codigo");

		exa.getString("mco_codigo");

		String paciente = req.getString("pac_codigo");

		String requisicao = req.getString("req_codigo");

		// Holds this exam's tag=value pairs, so each atualizaValores call rewrites dadosadicionais
		// with every pair so far.
		List<String> dadosComValores = new ArrayList<String>();

		try {

			String xml = service.getXMLExame(exa, codLabExterno, Conexao.getStatement());

			if (Funcoes.textoVazio(xml)) return true;

			ExameAlvaro exAlvaro = new ExameAlvaro(xml);

			List<InfoComplementar> infoComplementares = service.carregaInfoComplementarEvtevexWS(exAlvaro, exa, req);

			if (service.contemValores(infoComplementares) && (!isConfirmarDados || infoComplementares.isEmpty())) {

				for (InfoComplementar info : infoComplementares) {
					atualizaValores(info.getValor().toString(), info.getTag(), exa, req, dadosComValores);
				}

				return true;
			}

			configurarDadosAdicionais(infoComplementares, exame, requisicao, paciente);

			this.setVisible(true);

			// Cancelar blanks every field, so after a cancel the first field checked is empty, and
			// the method shows the message and returns false. With a partly filled form, the
			// fields before the first empty one have already been written.
			for (Component c : this.panelDados.getComponents()) {
				if (c instanceof TTextField) {

					TTextField textField = (TTextField) c;

					if (Funcoes.textoVazio(textField)) {
						Funcoes.mensagem(this, "Os dados adicionais do exame " + exame + " não foram preenchidos!",
								Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}

					String valor = ((TTextField) c).getText();
					atualizaValores(valor, ((TTextField) c).getName(), exa, req, dadosComValores);
				}
			}

			return true;

		}
		catch (SQLException e) {
			// A SQLException from the service makes this exam, and therefore carregaAdicionais,
			// fail.
			return false;
		}

	}

	public static void atualizaValores(String valor, String nomeCampo, Registro exa, Registro req,
			List<String> dadosComValores) {

		boolean isVolume = nomeCampo.contains("volume");

		boolean isPeso = nomeCampo.contains("peso");

		boolean isAltura = nomeCampo.contains("altura");

		boolean isDum = nomeCampo.contains(DUM);

		boolean isHora = nomeCampo.contains("tempodiurese") || nomeCampo.contains("tempojejum");

		valor = valor.replace(",", ".");

		float v = Funcoes.textoVazio(valor) || !Funcoes.isNumeric(valor) ? 0 : Float.valueOf(valor)
				.floatValue();

		// Volume is truncated, e.g. 1500.7 gives 1500. It is written only to exr_volumediurese.
		if (isVolume) {
			valor = String.valueOf((int) v);
			exa.setValor(EXR_VOLUMEDIURESE, valor);
		}

		if (isPeso) {

			int peso = Math.round(v);

			valor = String.valueOf(peso);
		}

		// Height is truncated and written both to altura and, further down, to exr_altura.
		if (isAltura) {
			valor = String.valueOf((int) v);
			exa.setValor("altura", valor);
		}

		// DUM goes to the requisition's pac_dum with only the comma change applied. Every other
		// value goes through limpaString with the separators , . / -.
		if (isDum) {

			req.setValor(PAC_DUM, valor);
		}
		else {

			valor = StringUtil.limpaString(valor, new String[] { ",", ".", "/", "-" });
		}

		if (!isDum && !isVolume) {
			exa.setValor("exr_" + nomeCampo, valor);
		}

		dadosComValores.add(nomeCampo + "=" + valor);

		String adicionais = StringUtil.implode(dadosComValores, "@carac#xA;");

		exa.setValor("dadosadicionais", adicionais);

	}

	/**
	 * Ok only hides the dialog, which ends the blocking setVisible(true) in
	 * carregaDadosAdicionais. Cancelar first blanks the fields, so that method's empty-field check
	 * fails.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == botaoOk) {
			setVisible(false);
			return;
		}

		if (e.getSource() == botaoCancelar) {

			for (Component c : panelDados.getComponents())
				if (c instanceof TTextField) {

					((TTextField) c).setText("");

				}

			setVisible(false);
			return;
		}

	}

	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao, boolean isConfirmarDados) {
		this.isConfirmarDados = isConfirmarDados;
		return carregaAdicionais(codLabExterno, requisicao);
	}

	/**
	 * Always returns an empty list and does not use the statement.
	 */
	@Override
	public List<InfoComplementar> carregaAdicionais(String filial, String exame, String material,
			String codLabExterno, Statement st) throws NumberFormatException, SQLException {
		return Collections.emptyList();
	}

}
