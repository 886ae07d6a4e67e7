/*
 * A modal Swing dialog that gathers the extra per-exam data the HPardini external lab asks for,
 * and writes the answers onto the requisition's exam records. carregaAdicionais walks the
 * requisition's exams and expands any nested exam lists, handling each exam-and-material pair once
 * through carregaDadosAdicionais. For each exam, DadosAdicionaisService supplies an XML that
 * ExameHPardini parses into InfoComplementar items. Complete items are written straight through
 * atualizaValores; otherwise configurarDadosAdicionais rebuilds panelDados, the dialog blocks
 * until Ok or Cancelar hides it, and the filled fields are read back from panelDados. Cancelar
 * clears the fields, so that read-back fails on the first one.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.DadosAdicionais;
import evtevex.laboratorio.util.parsers.pardini.ExameHPardini;
import evtevex.service.exportadores.DadosAdicionaisService;
import evtevex.service.recepcao.RequisicaoService;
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DadosAdicionaisHPardini extends JDialog implements DadosAdicionais, ActionListener {

	/**
	 * Holds the requisition and exam labels; configurarDadosAdicionais clears and refills it on
	 * every call, so one dialog instance can be reused across exams.
	 */
	JPanel panelExame = new JPanel(new GridBagLayout());
	/**
	 * Holds one row per InfoComplementar: name label, input field, unit label. Its components are
	 * read back after the dialog closes, so it is the only carrier of the user's answers.
	 */
	JPanel panelDados = new JPanel(new GridBagLayout());
	JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	JButton botaoOk = ComponenteFactory.novoJButton("Ok", 'O', this);
	JButton botaoCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	JLabel labelExame = new JLabel();
	JLabel labelRequisicao = new JLabel();

	/**
	 * Gives the exam's XML, turns the parsed exam into InfoComplementar items and reports whether
	 * they already hold values.
	 */
	private DadosAdicionaisService service;

	/**
	 * Modal, so the setVisible(true) in carregaDadosAdicionais blocks until actionPerformed hides
	 * the dialog.
	 */
	public DadosAdicionaisHPardini() {
		super(Laboratorio.getInstancia());
		setModal(true);
		setLayout(new BorderLayout());
		setLocationRelativeTo(getParent());
		add(panelDados, BorderLayout.CENTER);
		panelBotoes.add(botaoOk);
		panelBotoes.add(botaoCancelar);
		add(panelBotoes, BorderLayout.SOUTH);
		add(panelExame, BorderLayout.NORTH);
		setTitle("Dados Adicionais");
		Funcoes.montaEnter(panelDados);
		Funcoes.montaEnter(panelBotoes);
		this.service = new DadosAdicionaisService();
	}

	/**
	 * Rebuilds both panels from scratch, so the rows and fields always match the dados list of the
	 * current call.
	 */
	public void configurarDadosAdicionais(List<InfoComplementar> dados, String exame, String requisicao,
			String paciente) {

		GridBagConstraints cExame, cDados;
		GridBagConstraints c = new GridBagConstraints();

		labelExame.setText("Exame: " + exame);
		labelRequisicao.setText("Requisição: " + requisicao + " - " + paciente);

		panelExame.removeAll();
		panelExame.setLayout(new GridBagLayout());

		c = new GridBagConstraints();
		cExame = c;
		c.anchor = GridBagConstraints.WEST;

		c.gridx = 0;
		c.gridy = 0;

		panelExame.add(labelRequisicao, c);
		// Moves the exam label to the row below the requisition label.
		c.gridy++;
		panelExame.add(labelExame, c);

		panelDados.removeAll();
		panelDados.setLayout(new GridBagLayout());

		c = new GridBagConstraints();
		cDados = c;
		c.anchor = GridBagConstraints.WEST;
		int i = 0;
		c.gridy = 0;

		Object editDado;
		TTextField editDadoPrimeiro = null;
		for (InfoComplementar dado : dados) {
			JLabel labelDado = new JLabel(dado.getNome());
			JLabel labelUnidade = new JLabel(dado.getUnidade());

			c.gridx = 0;
			c.weightx = 0.0;
			final GridBagConstraints cLabel = c;
			c.fill = GridBagConstraints.NONE;
			panelDados.add(labelDado, c);

			// Picks a field kind and size from the tag. Most branches preload the current value,
			// but PesoAmostra and the fallback branch start empty. A tag matching none of them
			// gets a generic text field.
			if (dado.getTag().equals("TempoAmostra")) {
				editDado = ComponenteFactory.novoTTextField(2, 1);
				((TTextField) editDado).setText(dado.getValor().toString());
			} else if (dado.getTag().matches("Tempo[2-7]aAmostra")) {
				editDado = ComponenteFactory.novoTTextField(3, 1);
				((TTextField) editDado).setText(dado.getValor().toString());
			} else if (dado.getTag().equals("PesoAmostra")) {
				editDado = ComponenteFactory.novoTTextField(3, 1);
			} else if (dado.getTag().equals("TempoDiurese")) {
				editDado = ComponenteFactory.novoTTextField(5, 13);
				((TTextField) editDado).setText(dado.getValor().toString());
			} else if (dado.getTag().equals("LinfocitosAbsoluto")) {
				editDado = ComponenteFactory.novoTTextField(5, 1);
				((TTextField) editDado).setText(dado.getValor().toString());
			} else if (dado.getTag().equals("Altura")) {
				editDado = new TTextField(3, TTextField.DECIMAL);
				((TTextField) editDado).setText(dado.getValor().toString());
			} else if (dado.getTag().equals("Peso")) {
				editDado = new TTextField(5, TTextField.DECIMAL);
				((TTextField) editDado).setText(dado.getValor().toString());
			} else if (dado.getTag().equals("VolumeDiurese")) {
				editDado = new TTextField(4, TTextField.INTEIRO);
				((TTextField) editDado).setText(dado.getValor().toString());
				((TTextField) editDado).setToolTipText("O volume deve ser informado em mililitros.");
			} else if (dado.getTag().equals("Hematocrito")) {
				editDado = new TTextField(3, TTextField.DECIMAL, 1);
				((TTextField) editDado).setText(dado.getValor().toString());
			} else if (isGlicemia(dado.getTag())) {
				editDado = new TTextField(4, TTextField.DECIMAL, 1);
				((TTextField) editDado).setText(dado.getValor().toString());
			} else if (dado.getTag().equals("SemanaGestacao")) {
				editDado = new TTextField(2, TTextField.INTEIRO);
				((TTextField) editDado).setText(dado.getValor().toString());
			} else if (dado.getTag().equals("DataSintoma")) {
			    editDado = new TTextField(10, TTextField.DATA);
			    ((TTextField) editDado).setText(dado.getValor().toString());
			} else if (dado.getTag().equals("MunicipioResidencia")) {
			    editDado = new TTextField(80, TTextField.TEXTO);
			    ((TTextField) editDado).setText(dado.getValor().toString());
			} else if (dado.getTag().equals("Sintoma")) {
			    // Standard JComboBox selects its first item, "Sim", when built from a non-empty
			    // array, so this field starts filled.
			    editDado = new JComboBox<>(new Object[] {"Sim", "Não"});
			} else {
				editDado = ComponenteFactory.novoTTextField(15, 3);
			}
			// The tag is stored as the component name because carregaDadosAdicionais maps each
			// field back to its tag through getName. The combo box gets no name, and its tag is
			// fixed as "Sintoma" when read.
			if (editDado instanceof TTextField) {
			    ((TTextField) editDado).setPreferredSize(new Dimension(100, 20));
			    ((TTextField) editDado).setName(dado.getTag());
			}
			c.gridx = 1;
			c.weightx = 1.0;
			final GridBagConstraints cCampo = c;
			c.fill = GridBagConstraints.HORIZONTAL;
			if (editDado instanceof TTextField) {
			    panelDados.add((TTextField) editDado, c);
			} else {
			    panelDados.add((JComboBox) editDado, c);
			}
			c.gridx = 2;
			c.weightx = 0.0;
			final GridBagConstraints cUnidade = c;
			c.fill = GridBagConstraints.NONE;
			panelDados.add(labelUnidade, c);

			// Remembers the first text field so focus can be requested on it once all rows are
			// added.
			if (editDadoPrimeiro == null && editDado instanceof TTextField) {
				editDadoPrimeiro = (TTextField) editDado;
			}
			// Moves to the next grid row for the next item.
			c.gridy = ++i;
		}

		if (editDadoPrimeiro != null) {
			ScreenUtil.requisitarFoco(editDadoPrimeiro);
		}

		setSize(getPreferredSize());
		setLocationRelativeTo(getParent());
		pack();
	}

	private static boolean isGlicemia(String s) {
		// True for any tag that contains "Glicemia", including the exact word.
		return s.equals("Glicemia") || s.contains("Glicemia");
	}

	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao, boolean isConfirmarDados) {
		// Returning true for a requisition without exams lets the caller go on as if nothing were
		// needed.
		ArrayList<Registro> exames = (ArrayList) requisicao.getValor("listaexames");
		ArrayList<String> carregados = new ArrayList<>();
		if (exames == null || exames.size() == 0) {
			return true;
		}

		Statement st = Conexao.getStatement();
		for (Registro r : exames) {
			ArrayList<Registro> examesDesm = (ArrayList) r.getValor("listaexames");
			if (examesDesm == null || examesDesm.isEmpty()) {
				// Each exam-and-material pair is handled only once, keyed by the two codes joined:
				// "GLI" with "SORO" gives "GLISORO".
				if (!carregados.contains(r.getString("exa_codigo").concat(r.getString("mco_codigo")))) {
					if (!carregaDadosAdicionais(r.getString("exa_codigo"), r.getString("mco_codigo"), codLabExterno,
							st, r, requisicao.getString("req_codigo"), requisicao.getString("pac_nome"), requisicao,
							isConfirmarDados)) {
						// The first exam that fails stops the whole walk, so later exams are left
						// unprocessed.
						return false;
					}
					carregados.add(r.getString("exa_codigo").concat(r.getString("mco_codigo")));
				}
			} else {

				// An exam with a nested list is handled through its nested exams and not on its
				// own.
				for (Registro exaDesm : examesDesm) {
					if (!carregados.contains(exaDesm.getString("exa_codigo").concat(exaDesm.getString("mco_codigo")))) {
						if (!carregaDadosAdicionais(exaDesm.getString("exa_codigo"), exaDesm.getString("mco_codigo"),
								codLabExterno, st, exaDesm, requisicao.getString("req_codigo"),
								requisicao.getString("pac_nome"), requisicao, isConfirmarDados)) {
							return false;
						}
						carregados.add(exaDesm.getString("exa_codigo").concat(exaDesm.getString("mco_codigo")));
					}
				}
			}
		}

		return true;
	}

	public boolean carregaDadosAdicionais(String exame, String material, String codLabExterno, Statement st,
			Registro exa, String requisicao, String paciente, Registro req, boolean isConfirmarDados) {
		try {
			Map<String, String> dadosComValores = new HashMap<>();

			// An empty XML means the exam asks for no extra data, so it counts as done.
			String xml = this.service.getXMLExame(exa, codLabExterno, Conexao.getStatement());

			if (Funcoes.textoVazio(xml)) {
				return true;
			}

			ExameHPardini exHPardini = ExameHPardini.novaInstancia(xml);
			List<InfoComplementar> infoComplementares = this.service.carregaInfoComplementar(exHPardini, exa, req);

			// Skips the dialog when the service reports the values as present, unless
			// isConfirmarDados asks for them to be shown. With isConfirmarDados true, the dialog
			// appears whenever the list has items.
			if (this.service.contemValores(infoComplementares) && (!isConfirmarDados || infoComplementares.isEmpty())) {
				for (InfoComplementar info : infoComplementares)
					atualizaValores(info.getValor().toString(), info.getTag(), exa, req, dadosComValores);

				return true;
			}

			configurarDadosAdicionais(infoComplementares, exame, requisicao, paciente);
			// Blocks here because the dialog is modal; the loop below reads whatever the fields
			// hold after Ok or Cancelar.
			setVisible(true);

			for (Component c : panelDados.getComponents()) {
				if (c instanceof TTextField) {
					final TTextField textField = (TTextField) c;

					// An empty field, which is every field after Cancelar, aborts with a message.
					// Fields read before it have already been written, including the requisition
					// updates below.
					if (Funcoes.textoVazio(textField)) {
						Funcoes.mensagem(this,
								"O exame " + exame + " possui dados adicionais que não foram preenchidos!",
								Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}
					final String valor = ((TTextField) c).getText();
					final String nomeCampo = ((TTextField) c).getName();
					atualizaValores(valor, nomeCampo, exa, req, dadosComValores);

                    // These three tags are also saved on the requisition through
                    // RequisicaoService, one call per field as it is read.
                    if (nomeCampo.equals("SemanaGestacao")) {
                        new RequisicaoService().atualizarPeriodoGestacional(req.getString("fil_codigo"),
                                req.getString("req_codigo"), valor);
                    } else if (nomeCampo.equals("DataSintoma") && !Funcoes.textoVazio(valor)) {
                        new RequisicaoService().atualizarDataSintoma(req.getString("fil_codigo"),
                                req.getString("req_codigo"), valor);

                    } else if (nomeCampo.equals("MunicipioResidencia") && !Funcoes.textoVazio(valor)) {
                        new RequisicaoService().atualizarMunicipioResidencia(req.getString("fil_codigo"),
                                req.getString("req_codigo"), valor);
                    }
				}

				if (c instanceof JComboBox) {
				    final JComboBox comboBox = (JComboBox) c;
				    // A null selection comes from Cancelar setting index -1; it is handled like an
				    // empty text field.
				    if (comboBox.getSelectedItem() == null) {
				        Funcoes.mensagem(this,
				                "O exame " + exame + " possui dados adicionais que não foram preenchidos!",
				                Funcoes.MENSAGEM_INFORMACAO);
				        return false;
				    }
				    final String valor = ((JComboBox) c).getSelectedItem().toString();
				    final String nomeCampo = "Sintoma";
				    atualizaValores(valor, nomeCampo, exa, req, dadosComValores);

				    if (!Funcoes.textoVazio(valor)) {
				        new RequisicaoService().atualizarApresentacaoSintoma(req.getString("fil_codigo"),
				                req.getString("req_codigo"), valor);
				    }
				}
			}
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Normalises one answer by tag, writes it to the matching exr_ or req_ key of exa, and adds it
	 * to dadosComValores. The whole map is then stored under dadosadicionais, so the map gathers
	 * every field of one exam across calls.
	 */
	public static void atualizaValores(String valor, String nomeCampo, Registro exa, Registro req,
			Map<String, String> dadosComValores) {
		boolean isVolume = nomeCampo.contains("VolumeDiurese");

		// "PesoAmostra" is excluded, so a sample weight keeps its decimals when it reaches
		// exr_pesoamostra.
		boolean isPeso = nomeCampo.contains("Peso") && !nomeCampo.contains("PesoAmostra");
		boolean isAltura = nomeCampo.contains("Altura");
		boolean isTempoDiuresi = nomeCampo.contains("TempoDiurese");
		boolean isHematocrito = nomeCampo.contains("Hematocrito");
		boolean isLinfocitosAbsolutos = nomeCampo.contains("LinfocitosAbsoluto");
		boolean isTempoAmostraN = nomeCampo.matches("Tempo[2-7]aAmostra");
		boolean isTempoAmostra = nomeCampo.contains("TempoAmostra");
		boolean isPesoAmostra = nomeCampo.contains("PesoAmostra");
		boolean isSemanaGestacao = nomeCampo.contains("SemanaGestacao");
	    boolean isDataSintoma = nomeCampo.equalsIgnoreCase("DataSintoma");
	    boolean isMunicipioResidencia = nomeCampo.contains("MunicipioResidencia");
	    boolean isApresentouSintoma = nomeCampo.equalsIgnoreCase("Sintoma");

		// Accepts decimal commas: "72,6" becomes "72.6" before parsing.
		valor = valor.replace(",", ".");

		// v is 0 when valor is empty or fails Funcoes.isNumeric.
		float v = (!Funcoes.textoVazio(valor) && Funcoes.isNumeric(valor)) ? Float.valueOf(valor).floatValue() : 0.0F;

		if (isVolume) {
			// Truncates to whole millilitres: "1500,9" gives 1500.
			valor = String.valueOf((int) v);
			exa.setValor("exr_volumediurese", valor);
		}
		if (isPeso) {
			// Rounds weight: "72,6" gives 73.
			int peso = Math.round(v);
			valor = String.valueOf(peso);
		}
		if (isAltura) {
			// A height with a decimal point is taken as metres and turned into centimetres: "1,75"
			// gives round(175.0) = 175. A value with no point, such as "175", is kept as typed.
			String altura = valor.contains(".") ? String.valueOf(Math.round(v * 100)) : valor;
			valor = altura;
		}
		if (isTempoDiuresi) {
			exa.setValor("exr_tempodiurese", valor);
		}
		if (isHematocrito) {
			// Hematocrit and glucose are stored as the float v, not the string.
			exa.setValor("exr_hematocrito", v);
		}
		if (isLinfocitosAbsolutos) {
			exa.setValor("exr_linfocitosabsoluto", valor);
		}
		if (isTempoAmostra) {
			exa.setValor("exr_tempoamostra", valor);
		}
		if (isTempoAmostraN) {
			// digito da amostra em "Tempo<N>aAmostra"
			String amostra = nomeCampo.substring(5, 6);
			exa.setValor("exr_tempoamostra" + amostra, valor);
		}
		if (isPesoAmostra) {
			exa.setValor("exr_pesoamostra", valor);
		}
		if (isGlicemia(nomeCampo)) {
			exa.setValor("exr_glicemia", v);
		}
		if (isSemanaGestacao) {
			exa.setValor("req_periodogestacional", valor);
		}
		if (isDataSintoma) {
		    exa.setValor("req_datasintoma", valor);
		}
		if (isMunicipioResidencia) {
		    exa.setValor("req_municipioresidencia", valor);
		}
		if (isApresentouSintoma) {
		    exa.setValor("req_apresentousintoma", valor);
		}
		// Every value except DataSintoma is passed to StringUtil.limpaString with these
		// separators. The map entry can therefore differ from the value already written to an exr_
		// or req_ key above.
		if (!isDataSintoma) {
            valor = StringUtil.limpaString(valor, new String[] { ",", ".", "/", "-" });
        }

		dadosComValores.put(nomeCampo, valor);

		exa.setValor("dadosadicionais", dadosComValores);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Ok only hides the dialog; validation happens in carregaDadosAdicionais after setVisible
		// returns.
		if (e.getSource() == botaoOk) {
			setVisible(false);
		} else if (e.getSource() == botaoCancelar) {
			// Clearing every field makes the read-back find an empty field and return false, which
			// ends carregaAdicionais with a failure.
			for (Component c : panelDados.getComponents()) {
				if (c instanceof TTextField) {
					((TTextField) c).setText("");
				} else if (c instanceof JComboBox) {
					((JComboBox) c).setSelectedIndex(-1);
				}
			}
			setVisible(false);
		}
	}

	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao) {
		// The two-argument form never forces confirmation, so complete data skips the dialog.
		return carregaAdicionais(codLabExterno, requisicao, false);
	}

	@Override
	public List<InfoComplementar> carregaAdicionais(String filial, String exame, String material, String codLabExterno,
			Statement st) throws NumberFormatException, SQLException {
		// This form always returns an empty list, whatever its arguments.
		return Collections.emptyList();
	}
}
