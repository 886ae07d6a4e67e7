/*
 * Collects the extra per-exam values for requisitions whose exam definitions come as São Marcos
 * XML. carregaAdicionais calls carregaDadosAdicionais once for each exam/material pair. That
 * method parses the XML and writes the stored values directly, or else builds the form, blocks on
 * the modal dialog and passes each named field to atualizaValores. One dialog instance and its
 * panels are reused for every exam, so configurarDadosAdicionais rebuilds them each time.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.DadosAdicionais;
import evtevex.laboratorio.util.parsers.alvaro.DadoAdicional;
import evtevex.laboratorio.util.parsers.saomarcos.ExameSaoMarcos;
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
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Same modal dialog flow as the EvtevexWS exporter, but reading the São Marcos XML. Values are
 * joined with ";", and only volume gets its own column.
 */
public class DadosAdicionaisSM extends JDialog implements DadosAdicionais, ActionListener {

	protected final static String	ALTURA				= "altura";

	protected final static String	PESO				= "peso";

	/**
	 * atualizaValores matches this tag by substring, so any tag containing "vol" is treated as
	 * volume.
	 */
	protected final static String	VOLUME				= "vol";

	protected final static String	EXR_VOLUMEDIURESE	= "exr_volumediurese";

	/**
	 * When true, the dialog is shown even if stored values exist. It stays set for later calls on
	 * this instance.
	 */
	private boolean					isConfirmarDados	= false;

	private DadosAdicionaisService	service;

	List<DadoAdicional>				dados;

	protected JPanel				panelExame			= new JPanel(new GridBagLayout());

	protected JPanel				panelDados			= new JPanel(new GridBagLayout());

	JPanel							panelBotoes			= new JPanel(new FlowLayout(FlowLayout.RIGHT));

	JButton							botaoOk				= ComponenteFactory.novoJButton("Ok", 'O', this);

	JButton							botaoCancelar		= ComponenteFactory.novoJButton("Cancelar", 'C', this);

	JLabel							labelExame			= new JLabel();

	JLabel							labelRequisicao		= new JLabel();

	public DadosAdicionaisSM() {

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
	 * Records sharing an exa_codigo+mco_codigo pair copy the dadosadicionais of the first one,
	 * which was processed earlier in the loop. The method stops with false at the first exam that
	 * fails. An empty or absent list succeeds.
	 */
	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao) {

		ArrayList<Registro> exames = (ArrayList<Registro>) requisicao.getValor("listaexames");

		if (exames == null || exames.size() == 0) return true;

		Statement st = Conexao.getStatement();

		Registro exa = null;

		Map<String, Registro> chaves = new HashMap<String, Registro>();

		for (Registro r : exames) {

			String chave = r.getString("exa_codigo").concat(r.getString("mco_codigo"));

			if (chaves.containsKey(chave)) {

				r.setValor("dadosadicionais", chaves.get(chave).getValor("dadosadicionais"));

				continue;

			}
			else {// coloco a chave no mapa

				chaves.put(chave, r);

			}

			exa = r;

			if (!carregaDadosAdicionais(codLabExterno, st, exa, requisicao)) return false;

		}

		return true;

	}

	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro req, boolean isConfirmarDados) {

		this.isConfirmarDados = isConfirmarDados;

		return carregaAdicionais(codLabExterno, req);

	}

	/**
	 * Any exception, including one raised while parsing the XML, makes this exam return false.
	 * When the service reports values and no confirmation is asked (or the list is empty), they
	 * are written without showing the dialog.
	 */
	public boolean carregaDadosAdicionais(String codLabExterno, Statement st, Registro exa, Registro req) {

		String exame = exa.getString("exa_codigo");

		exa.getString("mco_codigo");

		String paciente = req.getString("pac_codigo");

		String requisicao = req.getString("req_codigo");

		try {

			// Holds this exam's pairs, so each atualizaValores call rewrites dadosadicionais with
			// all pairs so far.
			List<String> dadosComValores = new ArrayList<String>();

			String xml = service.getXMLExame(exa, codLabExterno, Conexao.getStatement());

			ExameSaoMarcos exSaoMarcos = new ExameSaoMarcos(xml);

			List<InfoComplementar> infoComplementares = service.carregaInfoComplementarSaoMarcos(exSaoMarcos, exa, req);

			if (service.contemValores(infoComplementares) && (!isConfirmarDados || infoComplementares.isEmpty())) {

				for (InfoComplementar info : infoComplementares) {
					atualizaValores(info.getValor().toString(), info.getTag(), exa, req, dadosComValores);
				}

				return true;
			}

			configurarDadosAdicionais(infoComplementares, exame, requisicao, paciente);

			this.setVisible(true);

			// Cancelar blanks every field, so a cancelled dialog fails here at the first field.
			// Fields before the first empty one have already been written.
			for (Component c : this.panelDados.getComponents()) {
				if (c instanceof TTextField) {

					TTextField textField = (TTextField) c;

					if (Funcoes.textoVazio(textField)) {

						Funcoes.mensagem(this, "Os dados adicionais do exame  " + exame + " não foram preenchidos!",
								Funcoes.MENSAGEM_INFORMACAO);

						return false;

					}

					String valor = ((TTextField) c).getText();

					String nomeCampo = ((TTextField) c).getName();

					atualizaValores(valor, nomeCampo, exa, req, dadosComValores);

				}
			}

			return true;

		}
		catch (Exception e) {

			return false;

		}
	}

	/**
	 * Clears the previous exam's rows, then adds a label, field and unit for each entry. vol, peso
	 * and altura get their own field types; any other tag gets a decimal field with two places.
	 * Every field is pre-filled with the stored value.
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
		c.gridy = 0;
		for (InfoComplementar info : _infoComplementar) {

			labelDado = new JLabel(info.getNome());

			labelUnidade = new JLabel(info.getUnidade());

			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			panelDados.add(labelDado, c);

			editDado = null;

			if (info.getTag().equalsIgnoreCase(VOLUME)) {

				editDado = ComponenteFactory.novoTTextField(4, 1);
				editDado.setText(info.getValor().toString());

			}
			else if (info.getTag().equalsIgnoreCase(PESO)) {

				editDado = ComponenteFactory.novoTTextField(5, 2);
				editDado.setText(info.getValor().toString());

			}
			else if (info.getTag().equalsIgnoreCase(ALTURA)) {

				editDado = new TTextField(3, TTextField.DECIMAL);
				editDado.setText(info.getValor().toString());

			}
			else {

				editDado = new TTextField(5, TTextField.DECIMAL, 2);
				editDado.setText(info.getValor().toString());

			}

			editDado.setPreferredSize(new Dimension(100, 20));

			// carregaDadosAdicionais reads this name back as the tag passed to atualizaValores.
			editDado.setName(info.getTag());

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
	 * A comma becomes a dot, and a blank or non-numeric value counts as 0. Example: tag vol with
	 * "1500,7" gives 1500, which is stored in exr_volumediurese. "vol=1500" is then added to the
	 * pairs, which are joined with ";" into dadosadicionais. Weight is rounded, e.g. 72.6 gives
	 * 73.
	 */
	public static void atualizaValores(String valor, String nomeCampo, Registro exa, Registro req,
			List<String> dadosComValores) {

		boolean isVolume = nomeCampo.contains(VOLUME);

		boolean isPeso = nomeCampo.contains(PESO);

		boolean isAltura = nomeCampo.contains(ALTURA);

		valor = valor.replace(",", ".");

		float v = Funcoes.textoVazio(valor) || !Funcoes.isNumeric(valor) ? 0 : Float.valueOf(valor)
				.floatValue();

		if (isVolume) {

			valor = String.valueOf((int) v);

			exa.setValor(EXR_VOLUMEDIURESE, valor);

		}

		if (isPeso) {

			int peso = Math.round(v);

			valor = String.valueOf(peso);

		}

		// Only values that hold a point after the comma change are scaled; an input of 175 is kept
		// as typed.
		if (isAltura) {

			// Height in centimetres: "1,75" becomes "175" and "1,8" becomes "180".
			String altura = valor.contains(".") ? String.valueOf(Math.round(v * 100)) : valor;

			valor = altura;

		}

		// Every value, including volume, weight and height, then goes through limpaString with the
		// separators , . / -.
		valor = StringUtil.limpaString(valor, new String[] { ",", ".", "/", "-" });

		dadosComValores.add(nomeCampo + "=" + valor);

		String adicionais = StringUtil.implode(dadosComValores, ";");

		exa.setValor("dadosadicionais", adicionais);

	}

	/**
	 * Ok only hides the dialog, ending the blocking setVisible(true). Cancelar blanks the fields
	 * first, so the caller's empty-field check fails.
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

	/**
	 * Always returns an empty list and does not use the statement.
	 */
	@Override
	public List<InfoComplementar> carregaAdicionais(String filial, String exame, String material,
			String codLabExterno, Statement st) throws NumberFormatException, SQLException {
		return Collections.emptyList();
	}

}
