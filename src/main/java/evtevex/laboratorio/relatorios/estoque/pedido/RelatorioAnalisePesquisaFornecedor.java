/*
 * Builds a report screen that counts, for each supplier, how often chosen field/value pairs appear
 * in the survey text stored on notafiscal rows with nfi_tipo 'E'. The constructor registers the
 * branch, supplier and date filters, restores the last filters and the saved associations, and
 * adds the button that edits those associations. When print is pressed, the input is validated and
 * consultar queries the rows ordered by supplier. It parses each row's survey text, increments the
 * counter of each matching association and emits one grid line per supplier. The grid and the
 * layout are then handed to Gerador for preview. listaCampos is shared state: its counters are
 * reset for every supplier, and it is saved together with the report layout.
 */
package evtevex.laboratorio.relatorios.estoque.pedido;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;

/**
 * Gera o relatório para analise de pesquisa de fornecedores.
 */
@SuppressWarnings("unchecked")
public class RelatorioAnalisePesquisaFornecedor extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Key under which the last used filters are kept in ParametrosUsuarios, wrapped in a "filtros"
	 * tag; written by gravarParametrosUsuario and read back by carregaParametros.
	 */
	public static final String PARAMETROS_RELATORIO_ANALISE_PESQUISA = "RelatorioAnalisePesquisa.ultimoFiltro";
	
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_FORNECEDOR = "filtroFornecedor";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	/**
	 * Tag names that split the stored configuration into the association list and the report
	 * layout; getAtributosEditor writes both, and the two carregar methods extract them.
	 */
	private final String CONFIG_CAMPOS_ANALISADOS= "config-campos-analisados";
	private final String MODELO_RELATORIO="modelo-relatorio";	
	
	private ModeloGridTable modelo = new ModeloGridTable(
													 new String[] {
													 		"Campo",
													 		"Valor"
															  }
												 	 );
	
	/**
	 * Associations in display order: the entry at index i feeds the columns
	 * quantidadePesquisa(i+1) and percentualPesquisa(i+1), and its counter is reused for every
	 * supplier.
	 */
	private ArrayList<CamposAssociacao> listaCampos = new ArrayList<CamposAssociacao>();
	private ArrayList<String> listaCamposModelo = new ArrayList<String>();
	
	/**
	 * Maps each rotuloPesquisaN column to its label text "campo(valor)"; consultar copies these
	 * into every grid line.
	 */
	private HashMap<String, String> mapCampos = new HashMap<String, String>();
	
	/**
	 * Collects filter tags across gravarParametrosUsuario calls until a call with gravar true
	 * stores them all and empties it.
	 */
	private StringBuilder buiFiltros = new StringBuilder();
	
	private JButton buttonConfigurarAssociacoes = ComponenteFactory.novoJButton("Configurar Associações", this);
	
	/**
	 * Column names of the report grid and of the layout configurator; adicionaCamposConfigurador
	 * appends label and branch columns to this base list.
	 */
	public String [] campos = { 
				 "codigoFornecedor",
				 "fantasiaFornecedor",
				 "quantidadePesquisa1",
				 "quantidadePesquisa2",
				 "quantidadePesquisa3",
				 "quantidadePesquisa4",
				 "quantidadePesquisa5",
				 "quantidadePesquisa6",
				 "quantidadePesquisa7",
				 "quantidadePesquisa8",
				 "quantidadePesquisa9",
				 "quantidadePesquisa10",
				 "percentualPesquisa1",
				 "percentualPesquisa2",
				 "percentualPesquisa3",
				 "percentualPesquisa4",
				 "percentualPesquisa5",
				 "percentualPesquisa6",
				 "percentualPesquisa7",
				 "percentualPesquisa8",
				 "percentualPesquisa9",
				 "percentualPesquisa10",
				 "quantidadeRegistros"
			  };

  public RelatorioAnalisePesquisaFornecedor()
  {  
  	montaBarraDescricao("Análise de pesquisa de fornecedores", "Relatório para análise de dados de pesquisa de fornecedores", "relatorios/rel_estoque_pedido_pesquisa_fornecedor.jpg");
  	adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 
				1, 
				new String[] { "fil_codigo", "fil_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
  	// Only entities of type 'F' that belong to the default branch are offered as suppliers.
  	adicionaItemFiltro(FILTRO_FORNECEDOR, "Fornecedor", "entidade", "fil_codigo = " + Variaveis.filialPadrao + " and ent_tipo = '" + "F" + "'", 
				1, new String[] { "ent_codigo", "ent_fantasia" }, 
						new String[] { "Código", "Fantasia" }, new int[] { 70, 0 });
  	adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
  	adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
  	setModuloConfigurar(getModuloConfigurar());
  	setModuloAcesso(getModuloAcesso());
  	// After the association window returns from setVisible, its list replaces listaCampos. The
  	// current layout is then stored again together with the new associations, so editing
  	// associations keeps the layout.
  	buttonConfigurarAssociacoes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JanelaAssociacoes janela = JanelaAssociacoes.novaInstancia(Laboratorio.getInstancia());
				janela.setAssociacoes(listaCampos);
				janela.setVisible(true);
				listaCampos = janela.getAssociacoes();
				Statement st = null;
				try {
					st = Conexao.getStatement();
					salvarAtributos(st,getModuloAcesso(),
							getAtributosEditor(carregarXMLModelo()));
					Conexao.arquivaSQL();							
				} catch (SQLException e1) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível configurar:", e1.getStackTrace());
					return;
				}finally{
					if(st!=null){
						Conexao.fecharStatement(st);
					}
				}
			}
		});
  	panelBotoesE.add(buttonConfigurarAssociacoes);
  	// carregaParametros must run first, because adicionaCamposConfigurador builds the label
  	// columns from the associations it loads.
  	carregaParametros();
  	adicionaCamposConfigurador();
		adicionaRelatorioListener(this);
  }
  
  /**
   * Derives the labels from listaCampos.toString(), which yields "[a=b, c=d]". Splitting on commas
   * and removing the brackets gives "a=b" and " c=d", so two associations cor=azul and tam=P
   * become rotuloPesquisa1 "cor(azul)" and rotuloPesquisa2 " tam(P)". Fields or values containing
   * ',' or '=' would split into the wrong pieces.
   */
  private void adicionaCamposConfigurador(){
  	// Clears the configurator columns before the extended list is set again.
  	setCamposConfigurador(null);
  	ArrayList<String> listaAux = new ArrayList<String>();
  	if(!listaCampos.isEmpty()){
	  	String camposAnalisados[] = listaCampos.toString().split(",");
	  	for(int i = 0; i < camposAnalisados.length; i++){
	  		String rotulo = camposAnalisados[i].replace("[", "");
	  		rotulo = rotulo.replace("]", "");
	  		mapCampos.put("rotuloPesquisa"+(i+1), rotulo.split("=")[0] + "(" + rotulo.split("=")[1] + ")");
	  		listaAux.add("rotuloPesquisa"+(i+1));
	  	}
  	}
  	campos = ArraysUtil.concatenar(campos, listaAux.toArray(new String[listaAux.size()]));
  	// Appends the branch columns so the layout can also use the branch data selected in the query.
  	campos = ArraysUtil.concatenar(campos, Constantes.CAMPOS_FILIAL);
  	this.setCamposConfigurador(campos);
  }
  
  /**
   * Restores the filters from the saved user parameter, using the keys "filiais" and
   * "fornecedores" written by consultar, and then rebuilds listaCampos from the saved
   * configuration.
   */
  private void carregaParametros(){
		String parametros = ParametrosUsuarios.getValor(PARAMETROS_RELATORIO_ANALISE_PESQUISA);
		if (!Funcoes.textoVazio(parametros)){
			String tmp = StringUtil.getValor(parametros, "filiais");
			if (!Funcoes.textoVazio(tmp))
				setSelecionadosFiltro(FILTRO_FILIAL, 0, tmp.split(","));
			tmp = StringUtil.getValor(parametros, FILTRO_DATA_INICIAL);
			if (!Funcoes.textoVazio(tmp))
				setFiltroData(FILTRO_DATA_INICIAL, tmp);
			tmp = StringUtil.getValor(parametros, FILTRO_DATA_FINAL);
			if (!Funcoes.textoVazio(tmp))
				setFiltroData(FILTRO_DATA_FINAL, tmp);
			tmp = StringUtil.getValor(parametros, "fornecedores");
			if (!Funcoes.textoVazio(tmp))
				setSelecionadosFiltro(FILTRO_FORNECEDOR, 0, tmp.split(","));
		}		
		//Carregando dados de associação
		parametros= carregarXMLCamposAssociados();
		if(!Funcoes.textoVazio(parametros)){
			// Only the tags pesquisa0 to pesquisa9 are read, matching the zero-based names written
			// by getXmlCampos; missing indices are skipped.
			for(int i = 0; i < 10; i++){
				String tmp = StringUtil.getValor(parametros, "pesquisa"+i);
				if(!Funcoes.textoVazio(tmp)){
					// Each entry must have the form campo=valor; with more than one '=', only the
					// text up to the second '=' becomes the value.
					String valores[] = tmp.split("=");
					String campo = valores[0];
					String valor = valores[1];	
					CamposAssociacao objeto = new CamposAssociacao();
					objeto.setCampo(campo);
					objeto.setValor(valor);
					listaCampos.add(objeto);
				}
			}	
		}
  }
  
  public void imprimirPressionado()
  {  
    if (validarDados())  
      consultar();  
  }
  
  /**
   * Module codes are parsed as numbers, so the leading zero is dropped (800901300).
   */
  public static long getModuloAcesso(){
    return Long.parseLong("0800901300");
  }  
  
  public static long getModuloConfigurar(){
    return Long.parseLong("0800901301");
  } 
  
  private void consultar() {
  	// Rebuilds the label columns so that associations changed in the window since the last run
  	// appear in the grid.
  	adicionaCamposConfigurador();
  	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  	Statement st         = Conexao.getStatement();
    ResultSet rs         = null;
    StringBuilder sql    = null;     
    String campoPesquisa = "quantidadePesquisa";
    String percentualPesquisa = "percentualPesquisa";
    limparValoresCampos();
    buiFiltros.setLength(0);
    try {
      String[] entidades = getSelecionadosFiltro(FILTRO_FORNECEDOR, 0);
			panelCentro.removeAll();
			sql = new StringBuilder();
			sql.append(" select nfi_pesquisafornecedor, ent.ent_codigo as codigoFornecedor, ent.ent_fantasia as fantasiaFornecedor, ");
			// Placeholder zero columns give the result set every name in campos. The quantity and
			// used percentage columns are overwritten in Java, while unused percentage columns
			// keep the 0.
			for(int i = 1; i <= 10; i++){
				sql.append("0 as quantidadePesquisa").append(i).append(", ");
				sql.append("0 as percentualPesquisa").append(i).append(", ");
			}
			sql.append(" 0 as quantidadeRegistros, ");
			sql.append("filial.fil_codigo as codigoFilial, " +
		  			   "filial.fil_descricao as descricaoFilial, " +
		  			   "filial.fil_cnpj as cnpjFilial, " +
		  			   "filial.fil_endereco as enderecoFilial, " +
		  			   "filial.fil_complemento as complementoFilial, " +
		  			   "filial.fil_cep as cepFilial, " +
		  			   "filial.fil_fone as foneFilial, " +
		  			   "filial.fil_fax as faxFilial, " +
		  			   "filial.fil_razaosocial as razaoSocialFilial, " +
		  			   "filial.fil_cnes as CNESFilial, " +
  			   	   "cidadefilial.cid_codigo as codigoCidadeFilial, " +
  			   	   "cidadefilial.cid_nome as descricaoCidadeFilial, " +
  			   	   "cidadefilial.cid_uf as estadoCidadeFilial," +
  			   	   "bairrofilial.bai_codigo as codigoBairroFilial, " +
			   			 "bairrofilial.bai_descricao as descricaoBairroFilial ");
			sql.append(" from notafiscal a ");
			sql.append(" left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
			sql.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo " +
			 			   "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " +
			 			   "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			// Both limits become quoted yyyy-MM-dd literals; an invalid date raises an exception
			// that the catch below reports.
			sql.append(" where a.nfi_dataemissao between ").append(getDataFormatada(getFiltroData(FILTRO_DATA_INICIAL), "yyyy-MM-dd"));
			sql.append(" \t and ").append(getDataFormatada(getFiltroData(FILTRO_DATA_FINAL), "yyyy-MM-dd"));
			sql.append("   and a.nfi_datahoracancelada is null and a.nfi_pesquisafornecedor is not null ");
			sql.append("   and a.nfi_tipo = '").append("E").append("' ");
			// If no branch is selected, only the default branch is queried.
			String filiais[] = getSelecionadosFiltro(FILTRO_FILIAL, 0);
			if(filiais == null) 
				filiais = new String[] { Variaveis.filialPadrao };
			sql.append(" and a.fil_codigo in (");
			for(int i = 0; i < filiais.length; i++){
				// Each code is parsed as a number before it is appended, so a non-numeric entry
				// aborts the run with an exception shown by the catch.
				sql.append(Long.parseLong(filiais[i].trim()));
				if(i < filiais.length -1) sql.append(", ");
			}
			sql.append(") ");
			if(entidades != null) {
				sql.append(" and ent.ent_codigo in (");
				for(int i = 0; i < entidades.length; i++){
					sql.append(Long.parseLong(entidades[i].trim()));
					if(i < entidades.length -1) sql.append(", ");
				}
				sql.append(")");
			}
			// The grouping loop below depends on this order: a new line starts whenever the
			// supplier code changes.
			sql.append(" order by ent.ent_codigo ");
	    rs = Conexao.executeQuery(st, sql.toString());
	    if (!rs.next()) {
	    	setCursor(Cursor.getDefaultCursor());
	    	Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
	    	habilitaBotaoImprimir(true);
		    return;
	    }
	    // Counts the rows (rows minus one) and rewinds, which needs a scrollable result set. With
	    // 3 rows, qtdeLinhas is 2 and drops to 1, 0 and -1, so -1 marks the last row.
	    rs.beforeFirst();
	    int qtdeLinhas = -1;
	    while(rs.next()){
	    	qtdeLinhas++;
	    }
	    rs.first();
	    ModeloGridTable modelo = new ModeloGridTable(campos);
	    
			int contaRegistros=0;
			// Zero means no supplier yet; the first row takes its own code, so no flush happens on
			// it.
			int codigoFornecedorAnterior = 0;
			Object[] linha = new Object[campos.length];
			do{
				qtdeLinhas--;
				if(codigoFornecedorAnterior == 0){
					codigoFornecedorAnterior = rs.getInt("codigoFornecedor");
				}
				Map<String, Object> camposResultado = Resultado.getCamposResultado(rs.getString("nfi_pesquisafornecedor"), true);
				// On a supplier change, the counts gathered so far are written into linha, which
				// still holds the previous supplier's last row. The line is added, the counters
				// are reset, and contaRegistros starts at 1 because the current row already
				// belongs to the new supplier.
				if(codigoFornecedorAnterior != rs.getInt("codigoFornecedor")){
					for(int i = 0; i < listaCampos.size(); i++){
						int pos = modelo.findColumn(campoPesquisa+(i+1));
						linha[pos] = listaCampos.get(i).getQuantidade();
					}
					for(int i = 0; i < listaCampos.size(); i++){
						int pos = modelo.findColumn(percentualPesquisa+(i+1));
						// The percentage is matches × 100 / records for the supplier, rounded
						// half-up to 2 places; 1 match in 3 records gives 33.33.
						linha[pos] = new BigDecimal(listaCampos.get(i).getQuantidade().intValue() * 100.0 / contaRegistros).setScale(2, RoundingMode.HALF_UP);
					}
					modelo.addLine(linha);
					contaRegistros = 1;
					linha = new Object[campos.length];
					limparValoresCampos();
					codigoFornecedorAnterior = rs.getInt("codigoFornecedor");
				}else{
					contaRegistros++;
				} 
				Iterator chave = null;
				// Each parsed key increments at most one association: the first one whose field
				// matches the key and whose value matches the key's value, both ignoring case.
				for(String nome : camposResultado.keySet()){
					for(CamposAssociacao campoAssocia: listaCampos) {
						if(campoAssocia.getCampo() != null && campoAssocia.getCampo().equalsIgnoreCase(nome) 
								&& camposResultado.get(nome).toString().equalsIgnoreCase(campoAssocia.getValor())){
							campoAssocia.incrementaContador();
							break;
						}
							
					}
				}
				
				// Rewrites linha for every row: label columns come from mapCampos,
				// quantidadeRegistros gets the running count, and the other non-quantity columns
				// come from the result set. At a flush, the line therefore shows the group's total
				// and its last row.
				buscaCampo:
				for(int i = 0; i < campos.length; i++){
					if(campos[i].indexOf("rotulo") > -1){
						chave = mapCampos.keySet().iterator();
						while(chave.hasNext()){
							String chaveMapa = (String)chave.next();
							if(campos[i].equalsIgnoreCase(chaveMapa)){
								linha[i] = mapCampos.get(chaveMapa);
								continue buscaCampo;
							}
						}
					}else if(campos[i].equalsIgnoreCase("quantidadeRegistros")){
						linha[i] = contaRegistros;
					}else if(campos[i].indexOf(campoPesquisa) == -1){
						linha[i] = rs.getObject(campos[i]);
					}
				} 
				// The last row has no following supplier change, so the current supplier is
				// flushed here.
				if(qtdeLinhas == -1){
					for(int i = 0; i < listaCampos.size(); i++){
						int pos = modelo.findColumn(campoPesquisa+(i+1));
						linha[pos] = listaCampos.get(i).getQuantidade();
					}
					for(int i = 0; i < listaCampos.size(); i++){
						int pos = modelo.findColumn(percentualPesquisa+(i+1));
						linha[pos] = new BigDecimal(listaCampos.get(i).getQuantidade().intValue() * 100.0 / contaRegistros).setScale(2, RoundingMode.HALF_UP);
					}
					modelo.addLine(linha);
				}
			}while(rs.next());
	    
	    // If the stored layout is empty, nothing is rendered and the button is re-enabled only by
	    // finally.
	    String layout =	carregarXMLModelo();
			if (!Funcoes.textoVazio(layout)){
				// Preview is embedded in panelCentro at half zoom, using the printer from the
				// local parameters.
				Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
				gerador.setPai(panelCentro);
				gerador.setPreVisualizar(true);
				gerador.setZoomPreVisualizar(0.5f);
				// Closing the preview clears the panel and re-enables printing.
				gerador.setAcaoFechar(new Runnable() {
					public void run() {
						panelCentro.removeAll();
						panelCentro.repaint();
						habilitaBotaoImprimir(true);
					}
				});
				
				Map<String, Object> parametrosRelatorio = new HashMap<String, Object>();
				parametrosRelatorio.put(FILTRO_FILIAL, filiais);
				parametrosRelatorio.put(FILTRO_FORNECEDOR, entidades);
				parametrosRelatorio.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
				parametrosRelatorio.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
				
				// Grava parâmetros do usuário
				gravarParametrosUsuario(filiais, "filiais", false);
				gravarParametrosUsuario(new String[] { getFiltroData(FILTRO_DATA_INICIAL) }, FILTRO_DATA_INICIAL, false);
				gravarParametrosUsuario(new String[] { getFiltroData(FILTRO_DATA_FINAL) }, FILTRO_DATA_FINAL, false);
				gravarParametrosUsuario(entidades, "fornecedores", true);
				
				gerador.executar(layout, modelo, parametrosRelatorio);
				
				panelCentro.revalidate();
			}
    }
		catch (Exception e)
		{
			e.printStackTrace();
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		finally
		{
			// Runs on every path, including the early return for an empty result, so the cursor
			// and print button are always restored.
			Conexao.fecharStatement(st);
			try
			{
				if (rs != null)
					rs.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
				habilitaBotaoImprimir(true);
			}  
			setCursor(Cursor.getDefaultCursor());
			habilitaBotaoImprimir(true);
		}
  }
  
  /**
   * Resets every association counter; called before each query and after each supplier line.
   */
  private void limparValoresCampos(){
  	for(CamposAssociacao campoAssocia: listaCampos)
  		campoAssocia.iniciaContador();
  }
  
	/**
	 * Requires at least one association and both dates; each failure warns the user and re-enables
	 * the print button.
	 */
	private boolean validarDados(){
		if (listaCampos.isEmpty()){
			Funcoes.mensagem(this, "Nenhum campo foi associado.", Funcoes.MENSAGEM_AVISO);
			buttonConfigurarAssociacoes.grabFocus();
			habilitaBotaoImprimir(true);
			return false;
		}
		if (Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))){
			Funcoes.mensagem(this, "A data inicial deve ser informada.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return false;
		}
		if (Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL))){
			Funcoes.mensagem(this, "A data final deve ser informada.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return false;
		}
		return true;
	}
	
	/**
	 * Converts the filter text to the pattern with Funcoes.formataData, then parses and formats it
	 * strictly. A non-lenient parse rejects impossible days, such as the 31st of a 30-day month,
	 * with IllegalArgumentException, and the result is wrapped in single quotes for SQL.
	 */
	private String getDataFormatada(String filtroData, String formatoDate){
		StringBuilder date = new StringBuilder();
		date.append("'");
		//Ajustando a data
		String valor = Funcoes.formataData(formatoDate, filtroData);
		SimpleDateFormat formato = new SimpleDateFormat(formatoDate);
		formato.setLenient(false);
		try {
			date.append(formato.format(formato.parse(valor)));
		} catch (ParseException e) {
			throw new IllegalArgumentException("Data inválida: " + filtroData, e);
		}
		date.append("'");
		return date.toString();
	}
  
  /**
   * Adds the filter as a tag holding the comma-joined values; when gravar is true, all accumulated
   * tags are saved under a "filtros" tag and the buffer is emptied.
   */
  private void gravarParametrosUsuario(String[] filtro, String campo, boolean gravar) throws SQLException	{
		StringBuilder buf=new StringBuilder();
		if (filtro!=null){
			buf.append(StringUtil.getTag(campo, StringUtil.implode(filtro, ",")));
		}
		buiFiltros.append(buf.toString());
		if (gravar){
			ParametrosUsuarios.setValor(PARAMETROS_RELATORIO_ANALISE_PESQUISA, StringUtil.getTag("filtros", buiFiltros.toString()));
			buiFiltros.setLength(0);
		}
	}
  
	/**
	 * Monta o XML com os campos associados e o modelo do relatório.
	 * @param modelo - modelo do relatório
	 * @return - string com o XML preparada para gravação no banco
	 */
	public String getAtributosEditor(String modelo)	{
		// Associations are written before the layout, and each carregar method extracts its own
		// part by tag.
		StringBuilder buf = new StringBuilder();
		buf.append(StringUtil.getTag(CONFIG_CAMPOS_ANALISADOS, getXmlCampos(listaCampos)));
		buf.append(StringUtil.getTag(MODELO_RELATORIO, modelo));
		return StringUtil.textoDB(buf.toString());
	}
	
	/**
	 * Returns the association section when present, otherwise the whole stored text, or "" if
	 * loading fails (after showing the error); carregaParametros then searches it for the
	 * pesquisaN tags.
	 */
	public String carregarXMLCamposAssociados(){
		String modelo = "";
		try	{
			modelo = super.carregarXMLModelo();
			if (modelo != null && !Funcoes.textoVazio(modelo)){
				if (!Funcoes.textoVazio(StringUtil.getValor(modelo, CONFIG_CAMPOS_ANALISADOS)))
					modelo = StringUtil.getValor(modelo, CONFIG_CAMPOS_ANALISADOS);			
			}
		}catch (Exception e){
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar as legendas da consulta.\n", e.getStackTrace(), "PesquisaFornecedor(439)");
		}
		return modelo;		
	}
	
	/**
	 * Retorna o modelo do relatório contido na tag modelo-relatorio, quando existir.
	 * @return - string com o modelo do relatório
	 */
	public String carregarXMLModelo(){
		String modelo = "";
		try	{
			modelo = super.carregarXMLModelo();
			if (modelo != null && !Funcoes.textoVazio(modelo)){
				if (!Funcoes.textoVazio(StringUtil.getValor(modelo, MODELO_RELATORIO)))
					modelo = StringUtil.getValor(modelo, MODELO_RELATORIO);			
			}
		}catch (Exception e){
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar o modelo de consulta.\n", e.getStackTrace(), "PesquisaFornecedor(399)");
		}
		return modelo;		
	}	
	
	/**
	 * Gera string com a lista de campos associados no formato XML
	 * @return string contendo a lista de campos associados no formato XML
	 */
	private String getXmlCampos(ArrayList<CamposAssociacao> lista){
		// Numbering starts at 0 to match the pesquisa0 to pesquisa9 tags read back by
		// carregaParametros, and each entry stores campo.toString().
		StringBuilder buf = new StringBuilder();
		int contador=0;
		for (CamposAssociacao campo : lista) {
			buf.append(StringUtil.getTag("pesquisa"+contador++,campo.toString()));
		}
		return buf.toString();		
	}
  
}
