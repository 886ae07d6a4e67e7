/*
 * Collects the extra values that each exam of a request needs, tagged Volume, Altura, Peso and
 * others, and drops exams whose values cannot be obtained. carregaAdicionais walks the request's
 * listaexames; for each exam the service loads its XML and complementary items. Those values are
 * then either copied straight across or asked for in this modal dialog. Values end up in a
 * per-exam map stored under dadosAdicionais, in exr_volumediurese, and in req_peso and req_altura
 * on the request. The static isConfirmarDados flag, set by the three-argument overload, forces the
 * dialog and stays set for later calls on any instance.
 */
package evtevex.laboratorio.triagem.externo.exportadores.db2;

import evtevex.comum.Conexao;
import evtevex.laboratorio.triagem.externo.DadosAdicionais;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.util.parsers.db2.ParserImportacaoDB;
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

public class DadosAdicionaisDB extends JDialog implements DadosAdicionais, ActionListener {

	transient List<InfoComplementar> dados;
	/**
	 * Set in carregaAdicionais before the exam loop, because carregaDadosAdicionais hands
	 * this.requisicao to the service and atualizaComponentes writes weight and height into it.
	 */
	transient Registro requisicao;

	private static final String REQ_CODIGO = "req_codigo";

	private static final String EXA_CODIGO = "exa_codigo";
	private static final String MCO_CODIGO = "mco_codigo";
	private static final String EXR_VOLUMEDIURESE = "exr_volumediurese";
	private static final String PAC_CODIGO = "pac_codigo";

	// Components:
	JPanel panelExame = new JPanel(new GridBagLayout());
	JPanel panelDados = new JPanel(new GridBagLayout());
	JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	JButton botaoOk = ComponenteFactory.novoJButton("Ok", 'O', this);
	JButton botaoCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	JLabel labelExame = new JLabel();
	JLabel labelRequisicao = new JLabel();
	/**
	 * Static, so one value is shared by all instances and remains from the last three-argument
	 * call; it is also copied into every dadosAdicionais map under the key confirmar.
	 */
	private static boolean isConfirmarDados = false;
	private transient DadosAdicionaisService service;

	/**
	 * Modal with the main window as parent, so setVisible(true) in carregaDadosAdicionais blocks
	 * until Ok or Cancel hides the dialog.
	 */
	public DadosAdicionaisDB() {
		super(evtevex.laboratorio.Laboratorio.getInstancia());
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
	 * Rebuilds both panels from scratch on each call, so a dialog reused for several exams shows
	 * only the current exam's rows. Each field is named after its item's tag, which is how
	 * atualizaComponentes later maps the typed text back to Volume, Peso or Altura.
	 */
	public void configurarDadosAdicionais(List<InfoComplementar> dados, String exame, String requisicao, String paciente) {
		this.dados = dados;
		GridBagConstraints c = new GridBagConstraints();
		labelExame.setText("Exame: " + exame);
		labelRequisicao.setText("Requisição:" + requisicao + " - " + paciente);
		panelExame.removeAll();
		panelExame.setLayout(new GridBagLayout());
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		panelExame.add(labelRequisicao, c);
		c.gridy++;
		panelExame.add(labelExame, c);
		int i = 0;
		TTextField editDadoPrimeiro = null;
		panelDados.removeAll();
		panelDados.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		for (InfoComplementar dado : dados) {
			// Only mandatory items get a row, so non-mandatory items are never written when the
			// dialog path is taken.
			if (Boolean.TRUE.equals(dado.getIsObrigatorio())) {
				JLabel labelDado = new JLabel(dado.getNome());
				JLabel labelUnidade = new JLabel(dado.getUnidade());
				c.gridx = 0;
				c.weightx = 0;
				c.fill = GridBagConstraints.NONE;
				TTextField editDado;
				// Volume is an integer field of width 4 and Altura and Peso are decimal fields of
				// widths 3 and 5, each prefilled with the current value; any other tag gets an
				// empty generic field.
				if (dado.getTag().equals("Volume")) {
					editDado = new TTextField(4, TTextField.INTEIRO);
					editDado.setText(dado.getValor().toString());
				} else if (dado.getTag().equals("Altura")) {
					editDado = new TTextField(3, TTextField.DECIMAL);
					editDado.setText(dado.getValor().toString());
				} else if (dado.getTag().equals("Peso")) {
					editDado = new TTextField(5, TTextField.DECIMAL);
					editDado.setText(dado.getValor().toString());
				} else {
					editDado = ComponenteFactory.novoTTextField(15, 3);
				}
				panelDados.add(labelDado, c);
				editDado.setPreferredSize(new Dimension(100, 20));
				editDado.setName(dado.getTag());
				c.gridx = 1;
				c.weightx = 1;
				c.fill = GridBagConstraints.HORIZONTAL;
				panelDados.add(editDado, c);
				c.gridx = 2;
				c.weightx = 0;
				c.fill = GridBagConstraints.NONE;
				panelDados.add(labelUnidade, c);
				if (editDadoPrimeiro == null) {
					editDadoPrimeiro = editDado;
				}
				// The first row uses the default gridy of 0; after each row gridy becomes the row
				// count, so the rows stack as 0, 1, 2.
				c.gridy = i + 1;
				i++;
			}
		}
		if (editDadoPrimeiro != null) {
			ScreenUtil.requisitarFoco(editDadoPrimeiro);
		}
		this.setLocationRelativeTo(this.getParent());
		this.pack();
	}

	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao) {
		// An empty or absent exam list returns true without showing the dialog.
		@SuppressWarnings("unchecked")
		ArrayList<Registro> exames = (ArrayList<Registro>) requisicao.getValor("listaexames");
		if (exames == null || exames.isEmpty()) {
			return true;
		}
		@SuppressWarnings("unchecked")
		ArrayList<Registro> examesDB = (ArrayList<Registro>) exames.clone();
		this.requisicao = requisicao;

		for (Registro r : exames) {
			if (!carregaDadosAdicionais(codLabExterno, r, requisicao)) {
				examesDB.remove(r);
			}
		}

		if (examesDB.isEmpty()) {
			return false;
		}

		requisicao.setValor("listaexames", examesDB);

		return true;
	}

	/**
	 * Tenta obter os dados adicionais do exame por meio da leitura do XML do DB.
	 */
	private boolean carregaDadosAdicionais(String codLabExterno, Registro exa, Registro requisicao) {
		// A fresh map per exam keeps each exam's dadosAdicionais separate. An SQLException returns
		// false, which drops the exam.
		try {
			HashMap<String, String> dadosComValores = new HashMap<>();
			String xml = service.getXMLExame(exa, codLabExterno, Conexao.getStatement());
			Registro exameDB = ParserImportacaoDB.getExame(xml, exa.getString(EXA_CODIGO), exa.getString(MCO_CODIGO));
			List<InfoComplementar> infoComplementares = service.carregaInfoComplementarDB(exameDB, exa, this.requisicao);
			// The dialog is needed when the service reports that values are missing, or when
			// confirmation is forced and there is at least one item; a null or empty list is
			// handled first and returns true.
			boolean temInfoComplementares = !service.contemValores(infoComplementares) || (isConfirmarDados && !infoComplementares.isEmpty());
			if ((infoComplementares == null) || (infoComplementares.isEmpty())) {
				return true;
			} else if (temInfoComplementares) {
				configurarDadosAdicionais(infoComplementares, exa.getString(EXA_CODIGO), requisicao.getString(REQ_CODIGO), requisicao.getString(PAC_CODIGO));
				this.setVisible(true);
				// Runs after the modal dialog closes. Cancel has cleared every field, so
				// validation fails and the exam is dropped.
				return atualizaComponentes(exa, dadosComValores);
			} else {
				// All values are known and no confirmation is forced, so they are copied without
				// asking the user.
				for (InfoComplementar info : infoComplementares) {
					atualizaValores(info.getValor().toString(), info.getTag(), exa, dadosComValores);
					atualizaValoresRequisicao(info.getValor().toString(), info.getTag(), requisicao);
				}
				return true;
			}
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Each text field must be non-empty, and its text after limpaString must parse to a number
	 * above zero. The first failing field shows a message and returns false; fields handled before
	 * it have already been written to the exam and request.
	 */
	private boolean atualizaComponentes(Registro exa, HashMap<String, String> dadosComValores) {
		for (Component c : panelDados.getComponents()) {
			if (c instanceof TTextField) {
				TTextField textField = (TTextField) c;
				if (Funcoes.textoVazio(textField) || Double.valueOf(StringUtil.limpaString(textField.getText(), new String[] { ",", ".", "/", "-" })) <= 0) {
					Funcoes.mensagem(this, "O exame " + exa.getString(EXA_CODIGO) + " possui dados adicionais que não foram preenchidos!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}
				String valor = ((TTextField) c).getText();
				String nomeCampo = ((TTextField) c).getName();
				atualizaValores(valor, nomeCampo, exa, dadosComValores);
				atualizaValoresRequisicao(valor, nomeCampo, requisicao);
			}
		}
		return true;
	}

	/**
	 * Only Peso and Altura touch the request; other tags leave it untouched. A comma becomes a dot
	 * and non-numeric text counts as 0. Peso "72,6" becomes 72.6, rounded to "73". Altura "1,75"
	 * contains a dot after the swap, so it becomes round(1.75*100) = "175", while "175" is kept as
	 * typed.
	 */
	private void atualizaValoresRequisicao(String valor, String nomeCampo, Registro requisicao) {
		boolean isPeso = nomeCampo.contains("Peso");
		boolean isAltura = nomeCampo.contains("Altura");
		String nomeCampoRequisicao = null;

		// Atualizando requisição com dados comuns
		valor = valor.replace(",", ".");
		float v = (Funcoes.textoVazio(valor) || !Funcoes.isNumeric(valor)) ? 0 : Float.valueOf(valor);

		if (isPeso) {
			valor = String.valueOf(Math.round(v));
			nomeCampoRequisicao = "req_peso";
		}

		if (isAltura) {
			String altura = valor.contains(".") ? String.valueOf(Math.round(v * 100)) : valor;
			valor = altura;
			nomeCampoRequisicao = "req_altura";
		}

		valor = StringUtil.limpaString(valor, new String[] { ",", ".", "/", "-" });

		if (!Funcoes.objectIsNull(nomeCampoRequisicao)) {
			requisicao.setValor(nomeCampoRequisicao, valor);
		}
	}

	/**
	 * Volume is truncated to an int, e.g. "1500,8" gives "1500", and is also stored in
	 * exr_volumediurese. Peso and Altura get the same rounding as in atualizaValoresRequisicao.
	 * The same map is re-stored on the exam on each call, so it gains one key per field.
	 */
	public static void atualizaValores(String valor, String nomeCampo, Registro exa, HashMap<String, String> dadosComValores) {
		boolean isVolume = nomeCampo.contains("Volume");
		boolean isPeso = nomeCampo.contains("Peso");
		boolean isAltura = nomeCampo.contains("Altura");

		valor = valor.replace(",", ".");
		float v = (Funcoes.textoVazio(valor) || !Funcoes.isNumeric(valor)) ? 0 : Float.valueOf(valor);

		// Atualizando exame com dados específicos
		if (isVolume) {
			valor = String.valueOf((int) v);
			exa.setValor(EXR_VOLUMEDIURESE, valor);
		}

		if (isPeso) {
			valor = String.valueOf(Math.round(v));
		}

		if (isAltura) {
			String altura = valor.contains(".") ? String.valueOf(Math.round(v * 100)) : valor;
			valor = altura;
		}

		valor = StringUtil.limpaString(valor, new String[] { ",", ".", "/", "-" });
		dadosComValores.put(nomeCampo, valor);
		dadosComValores.put("confirmar", String.valueOf(isConfirmarDados));
		exa.setValor("dadosAdicionais", dadosComValores);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Ok only hides the dialog; the typed values are read afterwards by atualizaComponentes.
		if (e.getSource() == botaoOk) {
			this.setVisible(false);
		} else if (e.getSource() == botaoCancelar) {
			for (Component c : panelDados.getComponents()) {
				if (c instanceof TTextField) {
					((TTextField) c).setText("");
				}
			}
			this.setVisible(false);
		}
	}

	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao, boolean isConfirmarDados) {
		// Sets the shared static flag, which stays set for later calls, and then runs the normal
		// flow.
		DadosAdicionaisDB.isConfirmarDados = isConfirmarDados;
		return carregaAdicionais(codLabExterno, requisicao);
	}

	@Override
	public List<InfoComplementar> carregaAdicionais(String filial, String exame, String material, String codLabExterno, Statement st) throws NumberFormatException, SQLException {
		return Collections.emptyList();
	}

}
