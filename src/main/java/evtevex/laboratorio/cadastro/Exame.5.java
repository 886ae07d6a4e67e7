package evtevex.laboratorio.cadastro;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.model.enums.EnumDespesaExame;
import evtevex.model.enums.EnumMedidaExame;
import evtevex.model.enums.EnumSexo;
import evtevex.model.enums.EnumTipoIdade;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

public class Exame extends FrmCadPadrao implements ActionListener {

	DadosModelo dados;
	
	private String autorizacao = "";
	private String notificacaoCorpo = "";
	private String notificacaoCabecalho = "";
	TTextField txtSinonimo = new TTextField(200);
	TTextField txtIdadeMax = new TTextField(5,1);
	TTextField txtIdadeMin = new TTextField(5,1);
	JComboBox comboIdadeMax = new JComboBox(new String[] {"Anos", "Meses", "Dias"});
	JComboBox comboIdadeMin = new JComboBox(new String[] {"Anos", "Meses", "Dias"});
	JTextArea txtDiagnostico = new JTextArea();
	JComboBox comboSexo = new JComboBox(new String[] {"Ambos", "Feminino", "Masculino"});
	JComboBox comboTipoBPA = new JComboBox(new String[] {"Individualizado", "Consolidado"});
	TTextField txtFiltro = new TTextField(50);
	TTextField txtDescricao = new TTextField(200);
	JCheckBox checkProibido = new JCheckBox("Bloquear exame");
	JCheckBox checkParcial = new JCheckBox("Permitir salvar exame parcialmente");
	JTextArea txtInterferencia = new JTextArea();
	TTextField txtCodigo = new TTextField(5);
	/**
	 * Field initializers run after the FrmCadPadrao constructor, so the inherited
	 * tipoFilialAlimentos is already set when these labels are chosen.
	 */
	JCheckBox checkWebPaciente = new JCheckBox(this.tipoFilialAlimentos ? "Bloquear empresa" : "Bloquear paciente");
	JCheckBox checkWebConvenio = new JCheckBox("Bloquear convênio");
	JCheckBox checkWebMedico = new JCheckBox(this.tipoFilialAlimentos ? "Bloquear coletador" : "Bloquear médico");
	JCheckBox checkWebDestino = new JCheckBox("Bloquear destino");
	JCheckBox checkWebFiscal = new JCheckBox("Bloquear fiscal");
	JCheckBox checkWebResponsavel = new JCheckBox("Bloquear responsável");
	TTextField txtAmostras = new TTextField(5,1);
	TTextField textSOA = new TTextField(10);
	TTextField textCOA = new TTextField(10);
	JCheckBox checkInmetro = new JCheckBox("Certificado INMETRO");
	ModeloGridTable modeloHist = new ModeloGridTable(new String[] {"Código", "Mnemônico", "Histórico"});
	ModeloGridTable modeloMatCol = new ModeloGridTable(new String[] {"Código", "Abrev", "Material coletado"});

	private JMenuItem itemVersaoNotificacaoCabecalho = new JMenuItem("Versão: 0");
	private JMenuItem itemVersaoNotificacaoCorpo = new JMenuItem("Versão: 0");

	JComboBox comboUsuarioWeb = new JComboBox();
	
	JCheckBox checkServico = new JCheckBox("Serviço");
	private ModeloGridTable modeloDestinoPadrao = null;
	private ExameService exameService = null;
	private String xmlTagsResultado = null;
	private EnumDespesaExame enumDespesaExame = null;
	private EnumMedidaExame enumMedidaExame = null;
	private JCheckBox checkImportarPDF = new JCheckBox("Importar PDF");

	/**
	 * Loads the exam with this code into the form. An empty code returns before touching any
	 * field. When the exam is missing, the branch taken depends on editando: without it the caller
	 * was copying, so only a message is shown.
	 */
	private void buscaDadosExame(String codigo, boolean editando, boolean copiandoExame) {
		if (Funcoes.textoVazio(codigo)) {
			return;
		}
		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatement();
		try {
			if (st!=null) {
			
				ExameVO exameVO = exameService.buscaDadosExame(Variaveis.filialPadrao, codigo);

				if(!Funcoes.objectIsNull(exameVO)) {
					txtDescricao.setText(exameVO.getDescricao());								
					txtIdadeMin.setText(String.valueOf(exameVO.getIdadeMin()));
					txtIdadeMax.setText(String.valueOf(exameVO.getIdadeMax()));
					txtFiltro.setText(exameVO.getFiltro());
					txtDiagnostico.setText(exameVO.getDiagnostico());
					txtInterferencia.setText(exameVO.getInterferencia());
					txtSinonimo.setText(exameVO.getSinonimo());
					txtAmostras.setText(String.valueOf(exameVO.getQtdeAmostras()));
					checkParcial.setSelected(exameVO.isSalvarParcial());
					checkProibido.setSelected(exameVO.isProibido());
					checkServico.setSelected(exameVO.isServicoTiss());
					checkImportarPDF.setSelected(exameVO.getImportarPdf());
					if(exameVO.isServicoTiss()) {
						enumDespesaExame = EnumDespesaExame.getEnum(exameVO.getCodDespesaTiss());
						enumMedidaExame = EnumMedidaExame.getEnum(exameVO.getUndMedidaTiss());
						// TISS enums are only replaced for service exams. For other exams,
						// enumDespesaExame and enumMedidaExame keep their earlier values.
						controlaBotaoTiss();
					}
					autorizacao = exameVO.getAutorizacao();
					textCOA.setText(exameVO.getCoa());
					textSOA.setText(exameVO.getSoa());
					checkInmetro.setSelected(exameVO.isInmetro());
					setCodigoAssinaturaWeb(exameVO);
					
					// Scrolls both text areas back to the top after their text is replaced.
					ScreenUtil.posicionaTextoTopo(txtDiagnostico);
					ScreenUtil.posicionaTextoTopo(txtInterferencia);
					// The enum code is used directly as the combo index, so it must follow the
					// item order Anos, Meses, Dias (and Ambos, Feminino, Masculino for sex).
					comboIdadeMin.setSelectedIndex(EnumTipoIdade.getCodigo(exameVO.getIdadeMinTipo()));
					comboIdadeMax.setSelectedIndex(EnumTipoIdade.getCodigo(exameVO.getIdadeMaxTipo()));
					comboSexo.setSelectedIndex(EnumSexo.getCodigo(exameVO.getExaSexo()));
					String tipoBPA = exameVO.getTipoBpa();
					// "I" in any case selects Individualizado, and any other non-empty value
					// selects Consolidado. An empty value leaves the combo as it was.
					if (!Funcoes.textoVazio(tipoBPA)) {
						if(tipoBPA.equalsIgnoreCase("I")) {
							comboTipoBPA.setSelectedIndex(0);
						} else {
							comboTipoBPA.setSelectedIndex(1);
						}
					}
					exameVO.getProibidoWeb().intValue();
					checkWebPaciente.setSelected(exameVO.isProibidoWebPaciente());
					checkWebMedico.setSelected(exameVO.isProibidoWebMedico());
					checkWebConvenio.setSelected(exameVO.isProibidoWebConvenio());
					checkWebDestino.setSelected(exameVO.isProibidoWebDestino());
					checkWebFiscal.setSelected(exameVO.isProibidoWebFiscal());
					checkWebResponsavel.setSelected(exameVO.isProibidoWebResponsavel());

					notificacaoCabecalho = exameVO.getCabecalhoNotificacao();
					notificacaoCorpo = exameVO.getCorpoNotificacao();

					modeloSetor.clear();
					// One buffer is reused for every query, so it is emptied before each one.
					buf.delete(0, buf.length());
					buf.append("select a.set_codigo, b.set_descricao, a.ese_printmapa, a.ese_printetqcoleta, ");
					buf.append("a.ese_printetqtriagem, a.ese_default from examesetor a ");
					buf.append("left join setores b on a.fil_codigo=b.fil_codigo and a.set_codigo=b.set_codigo ");
					buf.append("where a.fil_codigo=");
					buf.append(Variaveis.filialPadrao);
					// Codes are compared case-insensitively and always limited to the default
					// branch.
					buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(codigo)).append(") order by a.set_codigo");

					ResultSet rs = Conexao.executeQuery(st, buf.toString());
					if(rs!=null) {
						while(rs.next()) {
							// The last column shows "*" only for the exam's default sector.
							modeloSetor.addLine(new Object[] {rs.getString("set_codigo"),rs.getString("set_descricao"),
									rs.getBoolean("ese_printmapa"),
									rs.getBoolean("ese_printetqcoleta"),
									rs.getBoolean("ese_printetqtriagem"),
									rs.getBoolean("ese_default") ? "*" : ""});
						}
						rs.close();
					}

					modeloHist.clear();
					buf.delete(0, buf.length());
					buf.append("select a.his_codigo, b.his_descricao, b.his_mnemonico from examehistorico a ");
					buf.append("left join historicos b on a.fil_codigo = b.fil_codigo and a.his_codigo=b.his_codigo ");
					buf.append("where a.fil_codigo=");
					buf.append(Variaveis.filialPadrao);
					buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(codigo)).append(") order by a.his_codigo");
					rs = Conexao.executeQuery(st,buf.toString());

					if(rs!=null) {
						while (rs.next())
							modeloHist.addLine(new String[] {rs.getString("his_codigo"),
									rs.getString("his_mnemonico"), rs.getString("his_descricao")});
					}
					rs.close();
					modeloMatCol.clear();

					buf.delete(0, buf.length());
					buf.append("select a.mco_codigo ");
					buf.append(" from examematcoleta a ");
					buf.append(" where a.fil_codigo=");
					buf.append(Variaveis.filialPadrao);
					buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(codigo)).append(") order by a.mco_codigo");

					// Material codes are read into a list first because buscaDadosModelo runs its
					// own queries on the same Statement. In JDBC, running a new query on a
					// Statement closes its open ResultSet, so reading rows lazily would break the
					// loop.
					ArrayList<String> materiais = new ArrayList<>();
					rs = Conexao.executeQuery(st,buf);
					while(rs.next()) {
						materiais.add(rs.getString("mco_codigo"));
					}
					rs = Conexao.executeQuery(st,buf.toString());
					if(materiais.size()>0) {
						for(String mat : materiais) {
							DadosModelo dados =	buscaDadosModelo(st,Variaveis.filialPadrao, codigo, mat, copiandoExame);
							dados.setCodExame(txtCodigo.getText());
							// The fifth column records whether the row came from a copy, as "1" or
							// "0".
							modeloMatCol.addLine(new Object[] {dados.getCodMatCol(),dados.getAbrevMatCol(),dados.getDescMatCol(),dados,copiandoExame?"1":"0"});
						}
					}
					rs.close();
					// atualiza a grid "Destinos padrões".

					modeloDestinoPadrao.clear();
					buf.setLength(0);
					buf.append(" select col.col_codigo ");
					buf.append("       ,col.col_descricao ");
					buf.append("       ,des.des_codigo ");
					buf.append("       ,des.des_descricao ");
					buf.append("   from examecoletadestino edc ");
					buf.append("   join coletas col on edc.fil_codigo = col.fil_codigo and edc.col_codigo = col.col_codigo ");
					buf.append("   join destino des on edc.fil_codigo = des.fil_codigo and edc.des_codigo = des.des_codigo ");
					buf.append("  where edc.fil_codigo = ").append(Variaveis.filialPadrao);
					buf.append("    and upper(edc.exa_codigo) = upper(").append(StringUtil.textoDBEscape(codigo)).append(") ");
					// The finally block closes the result set even when reading a row fails.
					try {
						rs = Conexao.executeQuery(st, buf.toString());
						if (rs != null) {
							while (rs.next()) {
								modeloDestinoPadrao.addLine(new String[] {rs.getString("col_codigo"), rs.getString("col_descricao"),
										rs.getString("des_codigo"), rs.getString("des_descricao") });
							}
						}
					} finally {
						if (rs != null) {
							rs.close();
							rs = null;
						}
					}
					try {
						// Reset so an exam without tags does not keep the previous exam's XML. The
						// label is only refreshed when at least one tag row exists.
						xmlTagsResultado = null;
						buf.setLength(0);
						buf.append(" select tag_nome as nome, tag_excluido as excluido ");
						buf.append("   from tagsresultadoanterior ");
						buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
						buf.append("    and upper(exa_codigo) = upper(").append(StringUtil.textoDBEscape(codigo)).append(") ");
						buf.append("  order by tag_nome ");
						rs = Conexao.executeQuery(st, buf.toString());
						// The first row is checked before opening the root element, so zero rows
						// produce no XML at all rather than an empty list.
						if (rs.next()) {
							XMLStringBuilder xml = new XMLStringBuilder();
							xml.abrir("LISTA_TAGS_RESULTADO");
							do {
								String tag = rs.getString("nome");
								xml.abrir("TAG_RESULTADO");
								xml.escrever("NOME", tag);
								xml.escrever("EM_USO", String.valueOf(verificaTagEmUso(tag)));
								xml.escrever("EXCLUIDA", rs.getBoolean("excluido") ? "true" : "false");
								xml.fechar("TAG_RESULTADO");
							} while (rs.next());
							xml.fechar("LISTA_TAGS_RESULTADO");
							xmlTagsResultado = xml.getXML();
							atualizaLabelTagsResultado(xmlTagsResultado);
						}
						rs.close();
						rs = null;
					} catch (XMLStringBuilderException e) {
						ErrorLogger.mostraMensagem(this,
								"Não foi possível buscar as tags de resultado.\n" + e.getMessage(), e.getStackTrace());
					}
				st.close();
				if (editando) {
					// Status 3 is the same editing state tested below. The code field is locked so
					// the key of the record being edited cannot change.
					setStatus(3);
					txtCodigo.setEnabled(false);
				}
			} else if (editando && getStatus() == 3) {
				ocultaCopiarDe();
				Funcoes.mensagem(this, "Código não localizado, edição não permitida", 5);
				// Returns to status 1 and reapplies field states, since the code entered cannot be
				// edited.
				setStatus(1);
				controlaCampos();
			} else if (!editando) {
				Funcoes.mensagem(this, "Exame não localizado para cópia", 5);
			} else {
				mostraCopiarDe();
			}
		}
		// This also runs when the exam was not found. In that case the version labels reflect
		// whatever notification texts were loaded before.
		itemVersaoNotificacaoCabecalho.setText(exameService.verificaVersaoNotificao(notificacaoCabecalho));
		itemVersaoNotificacaoCorpo.setText(exameService.verificaVersaoNotificao(notificacaoCorpo));
		if (st!=null) { st.close(); }
	} catch (SQLException sqlex) {
		ErrorLogger.mostraMensagem(this,sqlex.getMessage(),sqlex.getStackTrace(),"Exame (1333)");
	}
	}
	
	/**
	 * Selects the first combo item whose signature code matches. With no match, the current
	 * selection is left unchanged. An empty code selects the blank entry.
	 */
	private void setCodigoAssinaturaWeb(ExameVO exameVO) {	
		if(!Funcoes.textoVazio(exameVO.getCodAssinaWeb())) {
			for (int i = 0; i < comboUsuarioWeb.getItemCount(); i++) {
				String codigoUsuario = exameVO.getCodAssinaWeb();
				if (isUsuarioWebAssinatura(i, codigoUsuario)) {
					comboUsuarioWeb.setSelectedIndex(i);
					return;
				}
			}
		} else {
			comboUsuarioWeb.setSelectedItem("");
		}
	}
	
	/**
	 * Items that are not ObjetoUsuarioAssinatura, such as a blank entry, never match.
	 */
	private boolean isUsuarioWebAssinatura(int i, String codigoUsuario) {
		return comboUsuarioWeb.getItemAt(i) instanceof ObjetoUsuarioAssinatura 
			&&	((ObjetoUsuarioAssinatura)comboUsuarioWeb.getItemAt(i)).getCodigo().equals(codigoUsuario);
	}

	private boolean verificaTagEmUso(String tag) {
		return false;
	}

}
