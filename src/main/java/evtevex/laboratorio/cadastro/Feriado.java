/*
 * Swing form that keeps holidays of the default filial in the feriados table, one row per filial
 * and date, with a motive text, a yearly-fixed flag and a flag that allows scheduling. The
 * inherited buttons drive a status value: novo sets 2 so salvar inserts, editar sets 3 so salvar
 * updates, and editar and excluir first pick a row through pesquisar. When the date field loses
 * focus, its handler looks the date up and fills the other fields, and it turns a new entry into
 * an edit if the date already exists. controlaCampos enables the editors only in status 2 or 3,
 * and limparCampos resets them to their defaults.
 */
package evtevex.laboratorio.cadastro;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Feriado extends FrmCadPadrao {

	private JLabel labelData;
	private TTextField txtDia;
	private TTextField txtDescricao;
	private JLabel labelMotivo;
	private JButton buttonData;
	private JCheckBox checkFixo;
	/**
	 * Created at declaration, unlike the other components that jbInit builds, and set to
	 * unselected by limparCampos.
	 */
	private JCheckBox checkPermitirAgendamento = new JCheckBox("Permitir agendamento");
	/**
	 * Holds the date of the last save that reached arquivaSQL, returned by getRetornoParaPesquisa
	 * together with the column name fer_dia.
	 */
	private String retornoParaPesquisa = "";

	public Feriado() {
		try {
			// A failure while building the components is only shown through ErrorLogger;
			// construction goes on, and the upper-case setting from ParametrosGerais is applied
			// afterwards.
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Feriado");
		}
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
	}

	public void jbInit() throws Exception {
		this.setName("Feriado");
		labelData = new JLabel();
		txtDia = new TTextField(10, TTextField.DATA);
		txtDia.setName("txtDia");
		txtDescricao = new TTextField(80);
		txtDescricao.setName("txtDescricao");
		labelMotivo = new JLabel();
		buttonData = new JButton("");
		buttonData.setIcon(ImagemUtils.carregaImagemEvtevex("zoom.gif"));
		checkFixo = new JCheckBox("Fixar feriado");
		checkFixo.setName("checkFixo");
		checkFixo.setToolTipText("Define o feriado com sendo repetitivo anualmente");
		setLabelDescricao("Cadastro de feriados para cálculo de prazo de entrega de exames");
		setLabelFormulario("Cadastro de feriados");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_feriado.jpg"));
		labelData.setDisplayedMnemonic('D');
		labelData.setLabelFor(txtDia);
		labelData.setText("Data:");
		labelData.setBounds(new Rectangle(7, 9, 55, 14));
		buttonData.setBounds(new Rectangle(173, 7, 20, 20));
		txtDia.setText("");
		txtDia.setBounds(new Rectangle(72, 7, 100, 20));
		txtDescricao.setBounds(new Rectangle(72, 28, 400, 20));
		txtDescricao.setText("");
		labelMotivo.setBounds(new Rectangle(7, 30, 63, 14));
		labelMotivo.setText("Motivo:");
		labelMotivo.setLabelFor(txtDescricao);
		labelMotivo.setDisplayedMnemonic('M');
		checkFixo.setBounds(new Rectangle(72, 49, 150, 20));
		checkFixo.setMnemonic('F');
		checkPermitirAgendamento.setBounds(new Rectangle(72, 70, 200, 20));
		checkPermitirAgendamento.setName("checkPermitirAgendamento");
		checkPermitirAgendamento.setMnemonic('P');
		// Runs before any button action, so the editors start enabled or disabled according to
		// whatever status the base form begins with.
		controlaCampos();
		painelCentral.add(labelData, null);
		painelCentral.add(labelMotivo, null);
		painelCentral.add(txtDia, null);
		painelCentral.add(buttonData, null);
		painelCentral.add(txtDescricao, null);
		painelCentral.add(checkFixo, null);
		painelCentral.add(checkPermitirAgendamento, null);
		buttonData.setFocusable(false);
		buttonData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pegaData();
			}
		});
		txtDia.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Only a non-empty text that Funcoes.verificaData accepts triggers the lookup, so
				// a blank or invalid date leaves the form untouched.
				if (txtDia.getText().trim().length() > 0
						&& Funcoes.verificaData(txtDia.getText().trim())) {
					Statement st = Conexao.getStatement();
					try {
						if (st != null) {
							String data = txtDia.getText();
							// a fixed holiday on the same day and month replaces the typed date
							StringBuffer buf = new StringBuffer("select fer_dia from feriados where fil_codigo = ");
							// Only month and day are matched, so a fixed holiday stored under one
							// year is found when the same day and month of another year is typed,
							// and data becomes the stored date so that the exact lookup below
							// finds that row.
							buf.append(Variaveis.filialPadrao);
							buf.append(" and extract(month from fer_dia) = ");
							buf.append(Funcoes.formataData("MM", data));
							buf.append(" and extract(day from fer_dia) = ");
							buf.append(Funcoes.formataData("dd", data));
							buf.append(" and fer_fixo=true");
							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							if (rs != null && rs.next())
								data = Funcoes.formataData(Funcoes.pgDatetoDate(rs.getString("fer_dia")));
							// Looks the record up by exact date, formatted month first; a null
							// fer_permitiragendamento is read as false through COALESCE.
							rs = Conexao.executeQuery(st, "select fer_motivo, fer_fixo, COALESCE(fer_permitiragendamento, false) as fer_permitiragendamento from feriados where fil_codigo = " + Variaveis.filialPadrao + " and fer_dia="
									+ "'" + Funcoes.formataData("MM/dd/yyyy",data) + "'");
							if (rs.next()) {
								txtDescricao.setText(rs.getString("fer_motivo"));
								checkFixo.setSelected(rs.getBoolean("fer_fixo"));
								checkPermitirAgendamento.setSelected(rs.getBoolean("fer_permitiragendamento"));
								txtDia.setText(data);
								// After a record is loaded, the date field and the picker button
								// are disabled so the loaded date stays as shown.
								txtDia.setEnabled(false);
								buttonData.setEnabled(false);
								txtDescricao.grabFocus();
								// A date typed in status 2 that already exists switches the form
								// to status 3, so salvar updates the row instead of inserting a
								// second one.
								if (getStatus() == 2)
									setStatus(3);
							} else if (getStatus() == 3) {
								Funcoes.mensagem(Feriado.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
								setStatus(1);
								controlaCampos();
							}
							if (rs != null)
								rs.close();
						}
						if (st != null)
							st.close();
					} catch (SQLException sqlex) {
						ErrorLogger.mostraMensagem(Feriado.this, sqlex.getMessage(), sqlex.getStackTrace(), "Feriado");
					}
				}
			}
		});
	}

	/**
	 * The codes are parsed from strings, so the leading zero drops: the base code is 101100000,
	 * and insert, edit and delete are that base plus 1, 2 and 3.
	 */
	public void defineAcessos() {
		this.setModuloAcesso(getModuloAcesso());
		this.setModuloInsere(Long.parseLong("0101100001"));
		this.setModuloEdita(Long.parseLong("0101100002"));
		this.setModuloApaga(Long.parseLong("0101100003"));
	}

	/**
	 * Returns true only when the search dialog yields a row, whose fer_dia is reformatted into the
	 * date field; the record itself is loaded later, by the focus-lost handler, when that field is
	 * left.
	 */
	private boolean pesquisar() {
		Hashtable resultado = Pesquisas.feriado(this.getTopLevelAncestor(), false);
		boolean retorno = (resultado != null);
		if (retorno)
			txtDia.setText(Funcoes.formataData(Funcoes.stringToDate(resultado.get("fer_dia").toString())));
		txtDia.requestFocus();
		return retorno;
	}

	public void cancelar() {
		// Nothing changes unless the user confirms that the typed data may be lost.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	public void editar() {
		limparCampos();
		// Status 3 is set only after a row is chosen, which enables the date field; leaving the
		// field then fills the rest, or returns to status 1 if the date has no row.
		if (pesquisar()) {
			setStatus(3);
			controlaCampos();
			txtDia.grabFocus();
		}
	}

	/**
	 * Status returns to 1 before the delete runs, so the editors end up disabled whatever the
	 * outcome; the row is deleted by filial and chosen date, and the fields are cleared at the end
	 * even when the search is cancelled.
	 */
	public void excluir() {
		limparCampos();
		if (pesquisar()) {
			if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				setStatus(1);
				controlaCampos();
				try {
					Statement statement = Conexao.getStatement();
					if (statement != null) {
						if (Funcoes.verificaData(txtDia.getText())) {
							SalvaDados salvar = new SalvaDados("feriados", SalvaDados.DELETE);
							salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
							salvar.adicionaCampo("fer_dia", 1, false, true, txtDia.getText());
							DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaFeriado());
							// arquivaSQL runs only after the delete call returns; any exception
							// leads to anulaSQL and an error message, and an exception raised
							// there is swallowed.
							Conexao.arquivaSQL();
						}
					}
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Feriado");
					} catch (Exception e) {
					}
				}
			}
		}
		limparCampos();
	}

	public void fechar() {
		// Closes at once in status 1; in any other status the question must be answered yes first.
		if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
			setVisible(false);
	}

	public void novo() {
		limparCampos();
		setStatus(2);
		controlaCampos();
		txtDia.grabFocus();
	}

	public void salvar() {
		// Nothing is written unless validaCampos passes and a statement is available; status 2
		// inserts and any other status updates.
		if (this.validaCampos()) {
			Statement statement = Conexao.getStatement();
			if (statement != null) {
				try {
					SalvaDados salvar = new SalvaDados("feriados", (getStatus() == 2) ? SalvaDados.INSERT : SalvaDados.UPDATE);
					salvar.setAdicionarAspasSimplesString(false);
					salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
					salvar.adicionaCampo("fer_dia", 1, false, true, txtDia.getText());
					// The motive is taken through getTextDBEscape rather than getText.
					salvar.adicionaCampo("fer_motivo", 0, true, false, txtDescricao.getTextDBEscape());
					salvar.adicionaCampo("fer_fixo", 4, true, false, checkFixo.isSelected());
					salvar.adicionaCampo("fer_permitiragendamento", 4, true, false, checkPermitirAgendamento.isSelected());
					DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaFeriado());
					Util.gravaAlteracaoFeriado(statement, txtDia.getText());
					// Reached only if both writes above succeed; on failure the previous value is
					// kept.
					retornoParaPesquisa = txtDia.getText();
					Conexao.arquivaSQL();
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Feriado");
					} catch (Exception e) {
					}
				}
				// The form is cleared and returned to status 1 whether the save succeeded or
				// failed.
				limparCampos();
				setStatus(1);
				controlaCampos();
			}
		}
	}

	private void controlaCampos() {
		// Each of the five editors is enabled only in status 2 or 3; status 1 or any other value
		// disables them all.
		txtDia.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonData.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkFixo.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkPermitirAgendamento.setEnabled(getStatus() == 3 || getStatus() == 2);
	}

	private void limparCampos() {
		txtDia.setText("");
		txtDescricao.setText("");
		// New entries default to a fixed holiday with scheduling not allowed.
		checkFixo.setSelected(true);
		checkPermitirAgendamento.setSelected(false);
	}

	public boolean validaCampos() {
		// Checks stop at the first failure, in this order: empty date, a date that verificaData
		// rejects, then an empty motive, each time moving focus to the offending field.
		if (txtDia.getText().trim().length() == 0) {
			Funcoes.mensagem(this, "Campo data não informado", Funcoes.MENSAGEM_ERRO);
			txtDia.grabFocus();
			return false;
		} else if (txtDia.getText().trim().length() > 0 && !Funcoes.verificaData(txtDia.getText())) {
			Funcoes.mensagem(this, "Campo data com valor incorreto", Funcoes.MENSAGEM_ERRO);
			txtDia.selectAll();
			txtDia.grabFocus();
			return false;
		} else if (txtDescricao.getText().trim().length() == 0) {
			Funcoes.mensagem(this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
			txtDescricao.selectAll();
			txtDescricao.grabFocus();
			return false;
		}
		return true;
	}

	public void pressioneiF2() {
		// F2 opens the date picker only while the date field has focus.
		if (txtDia.hasFocus())
			pegaData();
	}

	public static long getModuloAcesso() {
		return Long.parseLong("0101100000");
	}

	public void pegaData() {
		Funcoes.mostraData(txtDia,buttonData,painelCentral,true);
	}

	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	public String getCampoRetornoParaPesquisa() {
		// Names the column whose value getRetornoParaPesquisa returns.
		return "fer_dia";
	}

}
