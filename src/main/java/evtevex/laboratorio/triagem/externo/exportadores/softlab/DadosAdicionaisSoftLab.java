/*
 * Modal Swing dialog that collects the collection fields and the fasting type that SoftLab needs
 * for each exam of a requisition. carregaAdicionais walks the exams, loads each distinct exam and
 * material pair's SoftLab JSON through the service and turns it into InfoComplementar entries. It
 * opens solicitarDados only when there is something to ask. Answers go into a map stored on the
 * exam under CAMPOS. The same dialog instance is rebuilt for each exam, and the confirmado field
 * passes the button choice back to the waiting caller. A cancel or a blank required field stops
 * the whole walk with false.
 */
package evtevex.laboratorio.triagem.externo.exportadores.softlab;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.DadosAdicionais;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.util.parsers.softlab.ExameSoftlabTipoJejum;
import evtevex.laboratorio.util.parsers.softlab.dto.TipoDeExameDTO;
import evtevex.service.exportadores.DadosAdicionaisService;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Pede os campos de coleta e o jejum exigidos pelo SoftLab para cada exame. As respostas ficam
 * no exame (CAMPOS: código do campo -> valor) e são enviadas por ExameDTO.
 */
@SuppressWarnings("serial")
public class DadosAdicionaisSoftLab extends JDialog implements DadosAdicionais {

	/**
	 * Key under which each exam keeps its map of field tag to answer.
	 */
	public static final String CAMPOS = "camposSoftLab";

	/**
	 * The tag that marks the fasting entry. It is shown as a combo of fasting types instead of a
	 * text field.
	 */
	public static final String TAG_JEJUM = "JejumSoftLab";

	private final DadosAdicionaisService service = new DadosAdicionaisService();

	private boolean confirmado;

	/**
	 * Modal and owned by the main window, so setVisible(true) blocks until a button hides it.
	 */
	public DadosAdicionaisSoftLab() {
		super(Laboratorio.getInstancia(), "Dados adicionais SoftLab", true);
	}

	/**
	 * Grava uma resposta no exame. Para o jejum grava o código do tipo de jejum.
	 */
	public static void atualizaValores(String valor, String tag, Registro exa, Map<String, String> campos) {
		// A null value is stored as an empty string, and other values are trimmed. The same map is
		// set again on every call, so repeated calls build up answers in one map.
		campos.put(tag, valor == null ? "" : valor.trim());
		exa.setValor(CAMPOS, campos);
	}

	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao) {
		return carregaAdicionais(codLabExterno, requisicao, false);
	}

	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao, boolean isConfirmarDados) {
		// A requisition without exams passes without opening the dialog.
		List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");
		if (exames == null || exames.isEmpty())
			return true;

		// The statement is opened here for all lookups and closed in finally on every exit path.
		Statement st = Conexao.getStatement();
		try {
			Map<String, Registro> chaves = new HashMap<String, Registro>();
			for (Registro exa : exames) {
				String chave = exa.getString("exa_codigo") + "|" + exa.getString("mco_codigo");
				// A repeated exam and material pair reuses the first exam's CAMPOS value, so the
				// user is asked once per pair.
				if (chaves.containsKey(chave)) {
					exa.setValor(CAMPOS, chaves.get(chave).getValor(CAMPOS));
					continue;
				}
				chaves.put(chave, exa);

				List<InfoComplementar> dados = carregaAdicionais(Variaveis.filialPadrao, exa.getString("exa_codigo"),
						exa.getString("mco_codigo"), codLabExterno, st);
				if (dados.isEmpty())
					continue;
				// The first cancel or failed validation returns false, and later exams are not
				// asked.
				if (!solicitarDados(dados, exa, requisicao))
					return false;
			}
			return true;
		} catch (SQLException | NumberFormatException e) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível carregar os dados adicionais do SoftLab.\n" + e.getMessage(), Funcoes.MENSAGEM_AVISO);
			return false;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	@Override
	public List<InfoComplementar> carregaAdicionais(String filial, String exame, String material, String codLabExterno, Statement st)
			throws NumberFormatException, SQLException {
		// Filial and material are parsed as integers. Non-numeric text throws
		// NumberFormatException, which the caller reports as a warning. An empty JSON gives an
		// empty list, and then no dialog is shown.
		String json = service.getXMLExame(Integer.valueOf(filial.trim()), exame, Integer.valueOf(material.trim()), codLabExterno, st);
		List<InfoComplementar> dados = new ArrayList<InfoComplementar>();
		if (Funcoes.textoVazio(json))
			return dados;
		TipoDeExameDTO exameSoftlab = TipoDeExameDTO.fromJson(json);
		dados.addAll(service.carregaInfoComplementarSoftLab(exameSoftlab));
		dados.addAll(service.carregaJejumSoftLab(exameSoftlab, filial, codLabExterno, false, st));
		return dados;
	}

	/**
	 * Mostra um campo por dado; o jejum é escolhido entre os tipos importados do SoftLab.
	 */
	private boolean solicitarDados(List<InfoComplementar> dados, Registro exa, Registro requisicao) {
		// The dialog is reused for each exam, so the previous exam's components are removed first.
		getContentPane().removeAll();
		JPanel panelDados = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		c.gridx = 0;
		c.gridwidth = 3;
		panelDados.add(new JLabel("Requisição: " + requisicao.getString("req_codigo") + " - " + requisicao.getString("pac_nome")), c);
		c.gridy++;
		panelDados.add(new JLabel("Exame: " + exa.getString("exa_codigo")), c);
		c.gridwidth = 1;

		// The insertion order of the fields is kept, so answers are checked in the order they are
		// displayed.
		Map<InfoComplementar, JComponent> campos = new LinkedHashMap<InfoComplementar, JComponent>();
		for (InfoComplementar dado : dados) {
			c.gridy++;
			c.gridx = 0;
			panelDados.add(new JLabel(dado.getNome()), c);
			c.gridx = 1;
			JComponent campo;
			if (TAG_JEJUM.equals(dado.getTag())) {
				JComboBox<ExameSoftlabTipoJejum> combo = new JComboBox<ExameSoftlabTipoJejum>();
				if (dado.getTempoJejumSoftlab() != null) {
					for (ExameSoftlabTipoJejum tempo : dado.getTempoJejumSoftlab())
						combo.addItem(tempo);
				}
				combo.setRenderer(new javax.swing.DefaultListCellRenderer() {
					@Override
					public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index,
							boolean isSelected, boolean cellHasFocus) {
						Object texto = value instanceof ExameSoftlabTipoJejum ? ((ExameSoftlabTipoJejum) value).getDescricao() : value;
						return super.getListCellRendererComponent(list, texto, index, isSelected, cellHasFocus);
					}
				});
				campo = combo;
			} else {
				campo = new JTextField(dado.getValor() == null ? "" : dado.getValor().toString(), 15);
			}
			panelDados.add(campo, c);
			c.gridx = 2;
			panelDados.add(new JLabel(dado.getUnidade() == null ? "" : dado.getUnidade()), c);
			campos.put(dado, campo);
		}

		JPanel panelBotoes = new JPanel();
		JButton botaoOk = new JButton("Ok");
		JButton botaoCancelar = new JButton("Cancelar");
		botaoOk.addActionListener(e -> {
			confirmado = true;
			setVisible(false);
		});
		botaoCancelar.addActionListener(e -> {
			confirmado = false;
			setVisible(false);
		});
		panelBotoes.add(botaoOk);
		panelBotoes.add(botaoCancelar);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelDados, BorderLayout.CENTER);
		getContentPane().add(panelBotoes, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getParent());
		// Reset before showing, so closing the window with its frame button counts as a cancel.
		confirmado = false;
		setVisible(true);

		if (!confirmado)
			return false;

		Map<String, String> respostas = new HashMap<String, String>();
		for (Map.Entry<InfoComplementar, JComponent> campo : campos.entrySet()) {
			String valor;
			if (campo.getValue() instanceof JComboBox) {
				Object tempo = ((JComboBox<?>) campo.getValue()).getSelectedItem();
				// The fasting answer stored is the selected type's code, not its description.
				valor = tempo == null ? "" : String.valueOf(((ExameSoftlabTipoJejum) tempo).getCodigo());
			} else {
				valor = ((JTextField) campo.getValue()).getText();
			}
			// Answers before the blank required one have already been written into the exam's
			// CAMPOS map when this returns false.
			if (Funcoes.textoVazio(valor) && Boolean.TRUE.equals(campo.getKey().getIsObrigatorio())) {
				Funcoes.mensagem(this, "Os dados adicionais do exame " + exa.getString("exa_codigo") + " não foram preenchidos!", Funcoes.MENSAGEM_INFORMACAO);
				return false;
			}
			atualizaValores(valor, campo.getKey().getTag(), exa, respostas);
		}
		return true;
	}
}
