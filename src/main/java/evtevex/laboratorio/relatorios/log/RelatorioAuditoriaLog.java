/*
 * Builds an audit report of record changes for one chosen table and the tables related to it, with
 * the report screen coming from FrmRelPadrao. The constructor registers the filters and the
 * report's access codes. imprimirPressionado checks the table and the start date, and builds a
 * where/order clause from the filters. It loads the trace records and expands each one into
 * LogRegistroMudanca rows that carry the data of the Variaveis.filialPadrao branch. It then copies
 * those rows by reflection into a grid whose columns follow the campos array. Finally it fetches
 * the layout XML from relatoriosistema by getModuloAcesso and renders a preview inside
 * panelCentro. The private helpers build the quoted, comma-separated lists used in the SQL in
 * clauses.
 */
package evtevex.laboratorio.relatorios.log;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.configuracao.log.AuditoriaLog;
import evtevex.laboratorio.configuracao.log.LogRegistroMudanca;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.log.AuditoriaTabelaDescricaoLogBean;
import evtevex.model.bean.log.AuditoriaTabelaDescricaoLogTabelaBean;
import evtevex.model.bean.log.LogRastreabilidadeBean;
import evtevex.relatorio.Gerador;
import evtevex.service.cadastro.FilialService;
import evtevex.service.log.AuditoriaTabelaDescricaoLogTabelaService;
import evtevex.service.log.AuditoriaTabelaDescricaoService;
import evtevex.service.log.LogRastreabilidadeService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Relat&oacute;rio de log das mudan&ccedil;as realizadas nos registros do sistema.
 */
public class RelatorioAuditoriaLog extends FrmRelPadrao {
	/**
	 * Esta constante determina o nome do filtro
	 */
	private static final String FILTRO_CHAVES = "filtroChaves";

	/**
	 * Esta constante determina o nome do filtro de data final
	 */
	private static final String FILTRO_DATA_FINAL = "filtroDataFinal";

	/**
	 * Esta constante determina o nome do filtro de data inicial
	 */
	private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";

	/**
	 * Esta constante determina o nome do filtro
	 */
	private static final String FILTRO_TABELA = "filtroTabela";

	/**
	 * Esta constante determina o nome do filtro
	 */
	private static final String FILTRO_USUARIO = "filtroUsuario";

	/**
	 * Esta constante determina o nome do filtro
	 */
	private static final String FILTRO_FILIAL = "filtroFilial";

	/**
	 * Armazena todos os campos disponiveis na janela de sele&ccedil;&atilde;o
	 * de campos do relatorio.
	 */
	private String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
			new String[] { "codigoLogTabela", "dataHoraAlteracao",
					"codigoUsuarioAlteracao", "tabelaAlterada",
					"tipoOperacao", "colunaAlterada", "valorAnterior",
					"valorNovo", "colunaAlteradaField", "chave" });
	/**
	 * Objeto splash
	 */
	private SplashMensagem mensagem = new SplashMensagem();

	/**
	 * Service de tabela de log
	 */
	private AuditoriaTabelaDescricaoService auditoriaTabelaDescricaoService = new AuditoriaTabelaDescricaoService();

	/**
	 * Service de tabela relacionada ao log
	 */
	private AuditoriaTabelaDescricaoLogTabelaService auditoriaTabelaDescricaoLogTabelaService = new AuditoriaTabelaDescricaoLogTabelaService();

	/**
	 * Service de registro de log
	 */
	private LogRastreabilidadeService rastreabilidadeService = new LogRastreabilidadeService();

	/**
	 * Construtor Padr&atilde;o
	 */
	public RelatorioAuditoriaLog() {
		// Any exception while the filters are being registered is only shown through ErrorLogger,
		// so the screen can open with only some of its filters in place.
		try {
			// Mude os parametros do metodo montaBarraDescricao() para
			// personalizar a aparencia da BarraDescricao()
			montaBarraDescricao(
					"Relatório Auditoria de Log",
					"Relatório de log das mudanças realizadas nos registros do sistema.",
					"relatorios/rel_ger_log_auditoria.jpg");

			adicionaRelatorioListener(this);

			// Adiciona Item de Filtro.
			adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta",
					"", 1, new String[] { "fil_codigo", "fil_descricao" },
					new String[] { "Código", "Descrição" }, new int[] { 70, 0 });

			// Adiciona Item de Filtro.
			adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario",
					" usr_inativo = false ", 1, new String[] {
							"usr_codigo", "usr_nome" }, new String[] { "Código",
							"Nome" }, new int[] { 70, 0 });

			// getTabelaSelecionada casts the chosen item to AuditoriaTabelaDescricaoLogBean, so
			// the list given here must hold beans of that type; the popup is 400 wide.
			adicionaFiltroComboPopupWidth(FILTRO_TABELA, "Tabela",
					auditoriaTabelaDescricaoService.getListaTabelaDescricaoUser(), 0, 400);

			// The start date is required by imprimirPressionado, while the end date below is
			// optional and only adds an upper bound when it is filled in.
			adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial");

			adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final");

			// The text typed here is matched as a substring of ras_chave through like '%text%'.
			adicionaFiltroTexto(FILTRO_CHAVES, "Chaves", 100);

			// Define a chave de acesso do relatorio.
			setModuloAcesso(this.getModuloAcesso());

			// Define a chave de acesso do configurador do relatorio.
			setModuloConfigurar(this.getModuloConfigurar());

			// Pega um clone da String "campos" para informar o configurador.
			setCamposConfigurador(campos.clone());

		} catch (Exception e) {
			// The message is empty, so only the stack trace tells what failed during construction.
			ErrorLogger.mostraMensagem(this, "", e.getStackTrace());
		}
	}

	/**
	 * Armazena as informa&ccedil;&otilde;es do filtro informadas na janela de
	 * filtro Ao pressionar o bot&atilde;o Filtrar.<br>
	 * Executa o filtro de acordo com os parametros informados.
	 */
	@Override
	public void imprimirPressionado() {
		// The wait cursor is set back to the default at the end of the method and on the
		// validation returns.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Columns are named after campos, and each row is filled by position from the declared
		// fields of LogRegistroMudanca, so both orders must match one for one.
		ModeloGridTable modelo = new ModeloGridTable(campos);
		Set<LogRastreabilidadeBean> logRastreabilidadeBeans = new HashSet<LogRastreabilidadeBean>();
		Set<AuditoriaTabelaDescricaoLogTabelaBean> auditoriaTabelaDescricaoLogTabelaBeans = null;

		try {
										
			StringBuilder sql = new StringBuilder();
						
			AuditoriaTabelaDescricaoLogBean tabela = getTabelaSelecionada();
			
			// A null selection means no table was chosen in the combo; the print button is
			// re-enabled so the user can try again.
			if (tabela == null) {
				Funcoes.mensagem(this, "Informe a tabela.", Funcoes.MENSAGEM_AVISO);
				this.setCursor(Cursor.getDefaultCursor());
				habilitaBotaoImprimir(true);
				return;
			} else if (Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))) {
				this.setCursor(Cursor.getDefaultCursor());
				Funcoes.mensagem(this, "Informe a data inicial.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}
												
			// The splash is bound to this frame; it is only shown once records have been found.
			mensagem = SplashMensagem.getInstancia(this);

			StringBuilder tabelasRelacionadas = new StringBuilder();
			StringBuilder filial = new StringBuilder();
			StringBuilder usuarios = new StringBuilder();

			//informações de filtro selecionadas em tela
			String[] filialSelecionada = getSelecionadosFiltro(FILTRO_FILIAL, 0);
			String[] usuariosSelecionados = getSelecionadosFiltro(FILTRO_USUARIO, 0);
			// Dates are formatted as yyyy-MM-dd because they are placed inside SQL string literals
			// and compared to a date cast.
			String dataInicial = Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL));			
			String dataFinal = null;
			
			if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL))) {
				dataFinal = Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL));
			}

			try {
				// The related-table set decides which ras_tabela values are searched; if loading
				// it fails, the method stops before any SQL is built.
				auditoriaTabelaDescricaoLogTabelaBeans = auditoriaTabelaDescricaoLogTabelaService.getListaTabelaRelacionada(tabela.getCodigo());
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar lista de tabelas relacionadas ao log.", e.getStackTrace());
				habilitaBotaoImprimir(true);
				return;
			}

			//monta sql - pesquisa
			montaSqlTabelaRelacionada(tabelasRelacionadas, auditoriaTabelaDescricaoLogTabelaBeans);
			
			// The builder holds only the where and order by part, which
			// rastreabilidadeService.load receives as it is.
			sql.append(" where ras_tabela in (").append(tabelasRelacionadas).append(")");			
			// Casting ras_datahora to date drops the time of day, so both bounds include whole
			// days.
			sql.append(" and cast(ras_datahora as date) >= '").append(dataInicial).append("'");
			
			if (dataFinal != null) {
				sql.append(" and cast(ras_datahora as date) <= '").append(dataFinal).append("'");
			}
			
			montaSqlFilialUsuarioSelecionados(filial, filialSelecionada);
			
			// The branch condition is added only when at least one branch is selected in the
			// filter.
			if (filialSelecionada != null && filialSelecionada.length > 0) {
				sql.append(" and ras_filialorigem in(").append(filial.toString()).append(")");
			}
			
			montaSqlFilialUsuarioSelecionados(usuarios, usuariosSelecionados);
			
			// usuarios is never null here; an empty builder means no user was selected, and the
			// condition is left out.
			if (usuarios != null && !usuarios.toString().isEmpty()) {
				sql.append(" and ras_loginusuario in(").append(usuarios).append(")");
			}
			
			if (!Funcoes.textoVazio(getFiltroTexto(FILTRO_CHAVES))) {
				// aspas simples duplicadas para não quebrar o literal SQL
				sql.append(" and ras_chave like '%").append(getFiltroTexto(FILTRO_CHAVES).replace("'", "''")).append("%'");
			}

			// Rows are ordered by branch and then by time before they are loaded into the result
			// set.
			sql.append(" order by ras_filialorigem, ras_datahora");
	
			logRastreabilidadeBeans = rastreabilidadeService.load(sql.toString());

			// The map is keyed by table name and is handed to montaListaAtributosClasse for each
			// record below.
			HashMap<String, Class<?>> classes	= auditoriaTabelaDescricaoService.getListaClasses(auditoriaTabelaDescricaoLogTabelaBeans);	

			if (!logRastreabilidadeBeans.isEmpty()) {

				mensagem.mostrar("Aguarde...");

				// The branch is loaded once and its data is stamped on every row, whatever
				// ras_filialorigem each record holds.
				FilialBean filialBeanLogada = (FilialBean) new FilialService().get(Variaveis.filialPadrao);

				ArrayList<LogRegistroMudanca> mudancaBeanAuxs = new ArrayList<LogRegistroMudanca>();

				for (LogRastreabilidadeBean logSelecionado : logRastreabilidadeBeans) {

					// The operation text is checked for campo values; when some exist they go to
					// carregaCamposAntigo, otherwise the whole text goes to carregaCamposNovo.
					String xmlCampos = logSelecionado.getOperacao();
					
					String[] campos = StringUtil.getValores(xmlCampos, "campo");					

					if ( campos!= null && campos.length !=0) {						
						mudancaBeanAuxs.addAll(AuditoriaLog.carregaCamposAntigo(logSelecionado, campos));
					}  else {						
						mudancaBeanAuxs.addAll(AuditoriaLog.carregaCamposNovo(logSelecionado, xmlCampos));
					}  

					String tabelaBanco = logSelecionado.getTabela();

					auditoriaTabelaDescricaoService.montaListaAtributosClasse(tabelaBanco, classes);

					// The loop covers the whole list built so far, so rows from earlier records
					// are stamped again with the same branch values.
					for (LogRegistroMudanca mudancaBeanAux : mudancaBeanAuxs) {
						mudancaBeanAux.setCepFilial(filialBeanLogada.getCep());
						mudancaBeanAux.setCNESFilial(filialBeanLogada.getCnes());
						mudancaBeanAux.setCnpjFilial(filialBeanLogada.getCnpj());
						// Bairro and cidade are null-checked and fall back to null, but the branch
						// code goes through getCodigoFilialLogada, which has no null check.
						mudancaBeanAux.setCodigoBairroFilial(filialBeanLogada.getBairro() != null ? filialBeanLogada.getBairro().getCodigo() : null);
						mudancaBeanAux.setCodigoCidadeFilial(filialBeanLogada.getCidade() != null ? filialBeanLogada.getCidade().getCodigo().toString() : null);
						mudancaBeanAux.setCodigoFilial(getCodigoFilialLogada(filialBeanLogada));
						mudancaBeanAux.setComplementoFilial(filialBeanLogada.getComplemento());
						mudancaBeanAux.setDescricaoBairroFilial(filialBeanLogada.getBairro() != null ? filialBeanLogada.getBairro().getDescricao() : null);
						mudancaBeanAux.setDescricaoCidadeFilial(filialBeanLogada.getCidade() != null ? filialBeanLogada.getCidade().getNome() : null);
						mudancaBeanAux.setDescricaoFilial(filialBeanLogada.getDescricao());
						mudancaBeanAux.setEnderecoFilial(filialBeanLogada.getEndereco());
						mudancaBeanAux.setEstadoCidadeFilial(filialBeanLogada.getCidade() != null ? filialBeanLogada.getCidade().getUf():null);
						mudancaBeanAux.setFaxFilial(filialBeanLogada.getFax());
						mudancaBeanAux.setFoneFilial(filialBeanLogada.getFone());
						mudancaBeanAux.setRazaoSocialFilial(filialBeanLogada.getRazaoSocial());
					}
				}					
									
				// Getters are looked up on LogRegistroMudanca itself, so fields declared only in a
				// subclass would have no matching getter here.
				Class<?> classGenerica = Class.forName(new LogRegistroMudanca().getClass().getCanonicalName());

				for (LogRegistroMudanca mudancaBeanAux : mudancaBeanAuxs) {
					Object object = mudancaBeanAux;

					// Here campos is the class field again, because the local array from the first
					// loop has gone out of scope; its length sets the number of cells in the row.
					Object[] o = new Object[campos.length];
					int i = 0;

					// Each declared field becomes the next cell; getMetodo turns a field such as
					// valorNovo into getValorNovo.
					for (Field fildObject : mudancaBeanAux.getClass().getDeclaredFields()) {
						fildObject.setAccessible(true);
						Method method;
						try {
							method = classGenerica.getMethod(getMetodo(fildObject));
							// The raw operation code is swapped for the display text returned by
							// Tipos.getTipoOperacaoLog.
							if (method.getName().equalsIgnoreCase("getTipoOperacao")) {
								o[i] = Tipos.getTipoOperacaoLog(method.invoke(object).toString());
							} else {
								o[i] = method.invoke(object);
							}
						} catch (Exception e) {
							// A missing or failing getter leaves the cell null, but i still
							// advances so the later columns stay aligned.
							ErrorLogger.mostraMensagem(this, "Método não encontrado : " + getMetodo(fildObject), e.getStackTrace());
						}
						i++;
					}
					modelo.addLine(o);
				}
				
				// Rows are sorted by the codigoLogTabela column, which is found by name, so its
				// position inside campos does not matter.
				if(modelo.getRowCount() > 0){
					modelo.ordenarColunaAvancado(modelo.findColumn("codigoLogTabela"), 
							modelo.findColumn("codigoLogTabela"), 1, false);
				}
				
				// The same builder is cleared and reused for the layout query; the module code is
				// numeric, so it is appended without quotes.
				sql.delete(0, sql.length());
				sql.append("select rel_xml from relatoriosistema where rel_codigo = ");
				sql.append(getModuloAcesso());

				ResultSet resultSetRelatorio = null;

				resultSetRelatorio = Conexao.executeQuery(Conexao.getStatement(), sql.toString());

				// No row means no layout is stored for this report code, and the user is warned
				// instead.
				if(resultSetRelatorio.next()) {
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));

					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(1.0f);
					// The print button stays disabled while the preview is open; this close action
					// clears the panel and enables the button again.
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
										
					// These values are passed to the layout along with the grid; the dates are
					// reformatted as dd/MM/yyyy for display.
					Map<String, Object> var = new HashMap<String, Object>();
										
					var.put(FILTRO_FILIAL, getSelecionadosFiltro(FILTRO_FILIAL, 0));
					var.put(FILTRO_USUARIO, getSelecionadosFiltro(FILTRO_USUARIO, 0));
					var.put(FILTRO_TABELA, getFiltroCombo(FILTRO_TABELA).toString());
					
					if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))) {
						var.put(FILTRO_DATA_INICIAL, Funcoes.formataData("dd/MM/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
					} else {
						var.put(FILTRO_DATA_INICIAL, "");
					}
					
					if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL))) {
						var.put(FILTRO_DATA_FINAL, Funcoes.formataData("dd/MM/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
					} else {
						var.put(FILTRO_DATA_FINAL, "");
					}
								
					var.put(FILTRO_CHAVES, getFiltroTexto(FILTRO_CHAVES));
										
					// The layout XML, the sorted grid model and the filter map together produce
					// the preview.
					gerador.executar(resultSetRelatorio.getString("rel_xml"), modelo, var);
					panelCentro.revalidate();
					resultSetRelatorio.close();
					mensagem.apagar();
				} else {
					Funcoes.mensagem(this, "Relatório não possui layout.", Funcoes.MENSAGEM_AVISO);
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}

			mensagem.apagar();
		} catch (Exception e) {
			// Any failure in the block above is shown with its message, and the print button is
			// enabled again.
			mensagem.apagar();
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			habilitaBotaoImprimir(true);
		}

		mensagem.apagar();
		this.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Obtém o nome da cidade
	 * 
	 * @param filialBeanLogada
	 * @return
	 */
	private String getNomeCidadeFilialLogada(FilialBean filialBeanLogada) {
		// Returns an empty string rather than null when the branch has no city.
		if (filialBeanLogada.getCidade() == null) {
			return "";
		}

		return filialBeanLogada.getCidade().getNome();
	}

	/**
	 * Obtém a descrição do bairro
	 * 
	 * @param filialBeanLogada
	 * @return
	 */
	private String getDescricaoBairroFilialLogada(FilialBean filialBeanLogada) {
		// Returns an empty string when the branch has no bairro.
		if (filialBeanLogada.getBairro() == null) {
			return "";
		}

		return filialBeanLogada.getBairro().getDescricao();
	}

	/**
	 * Obtém o código da filial
	 * 
	 * @param filialBeanLogada
	 * @return
	 */
	private String getCodigoFilialLogada(FilialBean filialBeanLogada) {
		// There is no null check, so a branch without a code raises NullPointerException.
		return filialBeanLogada.getCodigo().toString();
	}

	/**
	 * Método que obtém código da Cidade
	 * 
	 * @param filialBeanLogada
	 * @return
	 */
	private String getCodigoCidadeFilialLogada(FilialBean filialBeanLogada) {
		// Returns an empty string when there is no city; otherwise the city code is turned into
		// text.
		if (filialBeanLogada.getCidade() == null) {
			return "";
		}
		return filialBeanLogada.getCidade().getCodigo().toString();
	}

	/**
	 * Obtém o código do bairro
	 * 
	 * @param filialBeanLogada
	 * @return
	 */
	private String getCodigoBairroFilialLogada(FilialBean filialBeanLogada) {
		// Returns an empty string when there is no bairro.
		if (filialBeanLogada.getBairro() == null) {
			return "";
		}
		return filialBeanLogada.getBairro().getCodigo();
	}

	/**
	 * Auxiliar na montagem do método dinamicamente
	 * @param fildObject
	 * @return get + field
	 */
	private String getMetodo(Field fildObject) {
		// Only the first letter is upper-cased: a field named chave gives getChave, and
		// tipoOperacao gives getTipoOperacao.
		return "get" + fildObject.getName().substring(0, 1).toUpperCase() + fildObject.getName().substring(1, fildObject.getName().length());
	}

	/**
	 * Monta a lista dos valores selecionados, entre aspas e separados por
	 * vírgula, para uso na cláusula in
	 * @param sql
	 * @param listaSelecionados
	 */
	private void montaSqlFilialUsuarioSelecionados(StringBuilder sql, String[] listaSelecionados) {
		// A null array leaves the builder unchanged; for the values 1 and 2 it holds '1','2'.
		if (listaSelecionados != null) {
			for (String selecionado : listaSelecionados) {
				appendLiteral(sql, selecionado);
			}
		}
	}

	/**
	 * Acrescenta um literal SQL entre aspas, separado por vírgula dos
	 * anteriores, com as aspas simples internas duplicadas
	 * @param lista
	 * @param valor
	 */
	private void appendLiteral(StringBuilder lista, String valor) {
		// A comma is added only after existing content, so the builder must start empty for the
		// list to be valid.
		if (lista.length() > 0) {
			lista.append(",");
		}
		lista.append("'");
		// Inner single quotes are doubled, so O'B becomes 'O''B', and a null value becomes ''.
		lista.append(valor == null ? "" : valor.replace("'", "''"));
		lista.append("'");
	}

	/**
	 * Monta lista de tabelas para utilizar na busca
	 * @param tabelasRelacionadas
	 * @param auditoriaTabelaDescricaoLogTabelaBeans
	 */
	private void montaSqlTabelaRelacionada(StringBuilder tabelasRelacionadas,
			Set<AuditoriaTabelaDescricaoLogTabelaBean> auditoriaTabelaDescricaoLogTabelaBeans) {

		// Table names are trimmed before quoting, so values padded with spaces still match
		// ras_tabela.
		for (AuditoriaTabelaDescricaoLogTabelaBean auditoriaTabelaDescricaoLogTabelaBean : auditoriaTabelaDescricaoLogTabelaBeans) {
			appendLiteral(tabelasRelacionadas, auditoriaTabelaDescricaoLogTabelaBean.getTabela().trim());
		}
	}

	/**
	 * Obtem a tabela selecionada
	 * @return
	 */
	private AuditoriaTabelaDescricaoLogBean getTabelaSelecionada() {
		// Returns null when nothing is selected, and imprimirPressionado checks for that before
		// building the query.
		return ((AuditoriaTabelaDescricaoLogBean)getFiltroCombo(FILTRO_TABELA));
	}
	
	/**
	 * Program ID
	 * @return
	 */
	public static long getModuloAcesso() {
		// The code is parsed as a long, so the leading zero is dropped and the value is 880500100,
		// which is also used as rel_codigo for the layout query.
		return Long.parseLong("0880500100");
	}
	
	/**
	 * Moudulo Configuracao
	 * @return
	 */
	public static long getModuloConfigurar() {
		// Parses to 880500101, which is one more than the access code.
		return Long.parseLong("0880500101");
	}
}
