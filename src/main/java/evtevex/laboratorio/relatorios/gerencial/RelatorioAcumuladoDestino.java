/*
 * Builds a management report of requisition and exam counts per destination, split by branch, year
 * and month. The constructor registers the filter widgets and restores the last selection from a
 * user parameter stored as tag-delimited text. imprimirPressionado checks the hour filter, builds
 * SQL from the current selections and copies the rows into a grid model keyed by campos. It then
 * adds branch data, loads the report layout from relatoriosistema, saves the selections back into
 * the same user parameter and hands everything to Gerador for preview. Branch header columns are
 * selected and grouped only when no branch or a single branch is selected.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the print listener in the constructor, so pressing print runs
 * imprimirPressionado.
 */
public class RelatorioAcumuladoDestino extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * These keys register the filter widgets and read them back; imprimirPressionado also uses
	 * them as keys of the variable map passed to the generator.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_DESTINO = "filtroDestino";
	private final String FILTRO_MEDICO = "filtroMedico";
	private final String FILTRO_EXAME = "filtroExame";
	private final String FILTRO_SETOR = "filtroSetor";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
	private final String FILTRO_HORA_FINAL = "filtroHoraFinal";
	private final String FILTRO_INTERVALO_HORA = "intervaloHora";

	/**
	 * User parameter key holding the last filter selection as tags such as <filial>1,3</filial>.
	 * imprimirPressionado writes it and the constructor reads it back.
	 */
	public static final String PARAMETROS_RELATORIOACUMULADODESTINO = "RelatorioAcumuladoDestino.ultimoFiltro";
	
	/**
	 * Column list of the grid model, with branch columns first. Its order fixes the model's column
	 * positions. Rows copy only the names present in the result set, and mesano is computed rather
	 * than read.
	 */
	protected static final String[] campos = ArraysUtil.concatenar(
		Constantes.CAMPOS_FILIAL,
		new String[] {
			"qtdeRequisicoes",
			"qtdeExames",
			"codigoDestino",
			"descricaoDestino",
			"ano",
			"mes",
			"mesano"
		
	});
	public RelatorioAcumuladoDestino(){
		super();
		montaBarraDescricao("Relatório acumulado por destino", "Listagem dos exames acumulados por destino", "relatorios/rel_ger_acumulado_destino_exame.jpg");
		adicionaRelatorioListener(this);
		// Only the branch lookup is unrestricted; the other lookups list entries of
		// Variaveis.filialPadrao, whatever branches end up selected.
		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo","fil_descricao"}, new String[]{"Código","Descrição"}, new int[]{70,0});
		adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = "+Variaveis.filialPadrao, 1, new String[]{"des_codigo","des_descricao"}, new String[]{"Código","Descrição"}, new int[]{70,0});
		// The advanced doctor filter is keyed by its first three columns (indices 0, 1, 2), which
		// imprimirPressionado reads back as council, number and state.
		adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = "+Variaveis.filialPadrao, 4, new String[]{"med_conselho","med_crm","med_uf","med_nome"}, new String[]{"Conselho","Número","UF","Nome"}, new int[]{70,70,40,0}, false, new int[]{0,1,2});
		adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = "+Variaveis.filialPadrao, 1, new String[]{"exa_codigo","exa_descricao"}, new String[]{"Código","Descrição"}, new int[]{70,0});
		adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = "+Variaveis.filialPadrao, 1, new String[]{"set_codigo","set_descricao"}, new String[]{"Código","Descrição"}, new int[]{70,0});
		adicionaFiltroData(FILTRO_DATA_INICIAL,"Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL,"Data final:");
		adicionaFiltroHora(FILTRO_HORA_INICIAL,"Hora inicial:");
		adicionaFiltroHora(FILTRO_HORA_FINAL,"Hora final:");
		adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de hora", false);
		
		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(campos);
		
    	// Each saved key is read with StringUtil.getValor, and an empty or absent value leaves
    	// that filter untouched. Comma lists are split into codes, so "1,3" selects {"1","3"}.
    	String parametros = ParametrosUsuarios.getValor(PARAMETROS_RELATORIOACUMULADODESTINO);
		if(!Funcoes.textoVazio(parametros)){
			String tmp = StringUtil.getValor(parametros, "filial");
			if(!Funcoes.textoVazio(tmp)){
				setSelecionadosFiltro(FILTRO_FILIAL, 0, tmp.split(","));
			}
			tmp = StringUtil.getValor(parametros, "destino");
			if(!Funcoes.textoVazio(tmp)){
				setSelecionadosFiltro(FILTRO_DESTINO, 0, tmp.split(","));
			}
			tmp = StringUtil.getValor(parametros, "setor");
			if(!Funcoes.textoVazio(tmp)){
				setSelecionadosFiltro(FILTRO_SETOR, 0, tmp.split(","));
			}
			// Each <medico> entry holds numbered tags <0>, <1>, … that are read in order until one
			// comes back empty, filling a four-slot row for the advanced filter.
			tmp = StringUtil.getValor(parametros, "medicos");
			if(!Funcoes.textoVazio(tmp)){
				String[] medicos = StringUtil.getValores(tmp, "medico");
				Object[] filtro = new Object[medicos.length];
				for(int i=0;i<medicos.length;i++){
					String valores = medicos[i];
					Object[] aux = new Object[4];
					int j = 0;
					while(true){
						String valor = StringUtil.getValor(valores, String.valueOf(j));
						if(Funcoes.textoVazio(valor))	break;
						aux[j++] = valor;
					}
					filtro[i] = aux;
				}
				setSelecionadosFiltroAvancado(FILTRO_MEDICO, filtro);
			}
			tmp = StringUtil.getValor(parametros, "exame");
			if(!Funcoes.textoVazio(tmp)){
				setSelecionadosFiltro(FILTRO_EXAME, 0, tmp.split(","));
			}
			tmp = StringUtil.getValor(parametros, "datainicial");
			if(!Funcoes.textoVazio(tmp)){
				setFiltroData(FILTRO_DATA_INICIAL, tmp);
			}
			tmp = StringUtil.getValor(parametros, "datafinal");
			if(!Funcoes.textoVazio(tmp)){
				setFiltroData(FILTRO_DATA_FINAL, tmp);
			}
			tmp = StringUtil.getValor(parametros, "horainicial");
			if(!Funcoes.textoVazio(tmp)){
				setFiltroTexto(FILTRO_HORA_INICIAL, tmp);
			}
			tmp = StringUtil.getValor(parametros, "horafinal");
			if(!Funcoes.textoVazio(tmp)){
				setFiltroData(FILTRO_HORA_FINAL, tmp);
			}
			tmp = StringUtil.getValor(parametros, "intervalohora");
			if(!Funcoes.textoVazio(tmp)){
				// Only the text "true", in any case, checks the box; any other saved value
				// unchecks it.
				setFiltroCheck(FILTRO_INTERVALO_HORA, tmp.equalsIgnoreCase("true"));
			}
		}
	}
	
	/**
	 * Fixed code used as this screen's access module and, in imprimirPressionado, as rel_codigo to
	 * fetch the report layout.
	 */
	public static long getModuloAcesso(){
		return Long.parseLong( "0880301200" );
	}

	/**
	 * Builds a PostgreSQL escape-string literal by doubling backslashes and single quotes, so
	 * O'Neil becomes E'O''Neil'. String.valueOf turns a null value into the text null.
	 */
	private static String literal(String valor){
		String texto = String.valueOf(valor);
		return "E'" + texto.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	public static long getModuloConfigurar(){
		return Long.parseLong( "0880301201" );
	}
	
	/**
	 * horaInicial is true when the initial hour is empty. An hour interval without an initial hour
	 * is rejected, and the print button is re-enabled so the user can retry, as on every other
	 * exit path.
	 */
	public void imprimirPressionado() {
		boolean horaInicial = Funcoes.textoVazio(getFiltroHora(FILTRO_HORA_INICIAL)); 
		boolean intervaloHora = getFiltroCheck(FILTRO_INTERVALO_HORA);
		if (intervaloHora && horaInicial)  {
			Funcoes.mensagem(this, "O campo Hora deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;			
		}
		// The wait cursor is reset at the end of the method, which the catch block also reaches.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Statement st = Conexao.getStatement();
		Conexao.getStatement();
		try{
			ResultSet rs;
			StringBuilder buf = new StringBuilder();

			// Joining exams repeats each requisition once per exam, so requisitions are counted
			// distinct while exam rows are counted plainly. mesano is selected as an empty column
			// so it exists; its value is filled in Java.
			buf.append("select ");
			buf.append("	count(distinct a.req_codigo)   as qtdeRequisicoes, ");
			buf.append("	count(b.exa_codigo) 				   as qtdeExames, ");
			buf.append("	a.fil_codigo, a.des_codigo     as codigoDestino, ");
			buf.append("	c.des_descricao 						   as descricaoDestino, "); 
			buf.append("	extract(year from a.req_data)  as ano, ");
			buf.append("	extract(month from a.req_data) as mes, ");
			buf.append("  '' as mesano ");
			// Branch header columns are selected only for zero or one selected branch. The join
			// and the group by test the same condition, and all three must stay in step or the
			// query fails on ungrouped columns.
			if(getSelecionadosFiltro(FILTRO_FILIAL, 0)==null||getSelecionadosFiltro(FILTRO_FILIAL, 0).length<=1){
				buf.append(", ").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			}
			buf.append(" from ");
			buf.append(" requisicao a ");
			buf.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
			// Only the examesetor row flagged ese_default is joined, and the setor filter tests
			// that row.
			buf.append(" left join examesetor d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and d.ese_default = true ");
			buf.append(" left join destino c on a.fil_codigo = c.fil_codigo and a.des_codigo = c.des_codigo ");
			if(getSelecionadosFiltro(FILTRO_FILIAL, 0)==null||getSelecionadosFiltro(FILTRO_FILIAL, 0).length<=1){
				buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			}
			// With no branch selected, the query falls back to the default branch, and this array
			// is also what gets saved later.
			String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
			if (filiais == null) filiais = new String[]{Variaveis.filialPadrao};
			buf.append("where a.fil_codigo in (");
			for(int i = 0; i<filiais.length;i++){
				buf.append(literal(filiais[i]));
				if(i<filiais.length-1){
					buf.append(", ");
				}
			}
			buf.append(") ");
			String[] destino = getSelecionadosFiltro(FILTRO_DESTINO, 0);
			if(destino!=null){
				buf.append(" and a.des_codigo in (");
				for(int i = 0; i<destino.length;i++){
					buf.append(literal(destino[i]));
					if(i < destino.length-1){
						buf.append(", ");
					}
				}
				buf.append(")");
			}
			// The doctor restriction is added only when all three columns are present and the
			// count is within ParametrosGerais' limit. Above that limit, no doctor condition is
			// added at all. Each doctor becomes one OR term matching council, number and state.
			String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
			String[] crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
			String[] uf_medico = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
			if(conselho != null && crm != null && uf_medico != null && crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()){
				buf.append (" and (");
				for(int i = 0; i < crm.length; i++){
					buf.append("(a.med_conselho = ").append(literal(conselho[i])).append(" and a.med_crm = ").append(literal(crm[i])).append(" and a.med_uf = ").append(literal(uf_medico[i])).append(")");
					if(i < crm.length-1)
						buf.append(" or ");
				}
				buf.append(")");
			}
			String[] exame = getSelecionadosFiltro(FILTRO_EXAME, 0);
			if(exame != null){
				buf.append(" and b.exa_codigo in (");
				for(int i = 0; i < exame.length; i++){
					buf.append(literal(exame[i]));
					if(i < exame.length-1){
						buf.append(", ");
					}
				}
				buf.append(")");
			}
			String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
			if(setor!=null){
				buf.append(" and d.set_codigo in (");
				for(int i = 0; i<setor.length;i++){
					buf.append(literal(setor[i]));
					if(i < setor.length-1){
						buf.append(", ");
					}
				}
				buf.append(")");
			}

			// With the interval checked, date and hour form one timestamp bound, truncated to the
			// minute, and each bound needs both a valid date and a valid hour. Otherwise date and
			// hour are compared separately, so the hour range applies within every day.
			if(getFiltroCheck(FILTRO_INTERVALO_HORA)) {
				if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
					buf.append(" and date_trunc('minute', a.req_data + a.req_hora) >= '");
					buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL))).append(" ").append(getFiltroHora(FILTRO_HORA_INICIAL));
					buf.append("'");
				}
				if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
					buf.append(" and date_trunc('minute', a.req_data + a.req_hora) <= '");
					buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL))).append(" ").append(getFiltroHora(FILTRO_HORA_FINAL));
					buf.append("'");
				}
			} else {
				if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))){
					// Dates here are written as MM/dd/yyyy, whereas the interval branch uses
					// yyyy-MM-dd.
					buf.append(" and a.req_data >= '");
					buf.append(Funcoes.formataData("MM/dd/yyyy",getFiltroData(FILTRO_DATA_INICIAL)));
					buf.append("'");
				}
				if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))){
					buf.append(" and a.req_data <= '");
					buf.append(Funcoes.formataData("MM/dd/yyyy",getFiltroData(FILTRO_DATA_FINAL)));
					buf.append("'");
				}
				if(Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))){
					buf.append(" and a.req_hora >= '");
					buf.append(getFiltroHora(FILTRO_HORA_INICIAL));
					buf.append("'");
				}
				if(Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))){
					buf.append(" and a.req_hora <= '");
					buf.append(getFiltroHora(FILTRO_HORA_FINAL));
					buf.append("'");
				}
			}
			buf.append(" and a.req_excluida = false and b.exr_excluido = false ");
			buf.append(" group by ");
			// Grouping by year and month yields one row per branch, destination and month, in the
			// same order as the order by.
			buf.append(" a.des_codigo, c.des_descricao, ano, mes ");
			buf.append(", a.fil_codigo ");
			if(getSelecionadosFiltro(FILTRO_FILIAL, 0)==null||getSelecionadosFiltro(FILTRO_FILIAL, 0).length<=1){
				for(String s : Constantes.CAMPOS_FILIAL){
					buf.append(", ").append(s);
				}
			}
			buf.append(" order by a.fil_codigo, a.des_codigo, ano, mes ");
			rs = Conexao.executeQuery(st, buf.toString());
			// The test consumes the first row, and rs.first() moves back to it so the do-while
			// starts there.
			if(rs.next()){
				ModeloGridTable modelo = new ModeloGridTable(campos);
				rs.first();
				do{
					Object[] o = new Object[campos.length];
					for(int i = 0;i<campos.length;i++){
						// Columns absent from the result stay null in the row, for example the
						// branch columns when several branches are selected.
						if(RelatorioUtil.possuiColuna(rs, campos[i])>-1){
							int pos = modelo.findColumn(campos[i]);
							if(campos[i].equalsIgnoreCase("mesano")){
								// Month 3 becomes "03/" followed by the ano text.
								o[pos] = Funcoes.preencheZero(rs.getInt("mes"), 2)+"/"+rs.getString("ano");
							} else {
								o[pos] = rs.getObject(campos[i]);
							}
						}
					}
					modelo.addLine(o);
				}while(rs.next());
				// Branch data comes from the single selected branch, or from the default branch
				// otherwise.
				String codigoFilial = Variaveis.filialPadrao;
				if(getSelecionadosFiltro(FILTRO_FILIAL, 0)!=null && getSelecionadosFiltro(FILTRO_FILIAL, 0).length==1){
					codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
				}
				Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
				RelatorioUtil.preencheDadosFilial(regFilial, modelo);
				
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
				rs = Conexao.executeQuery(st, buf.toString());
				// The model already has at least one row here. If no layout row exists, only the
				// button is re-enabled, with no message.
				if(rs.next() && modelo.getRowCount() > 0){
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// The print button stays disabled while the preview is open; closing it clears
					// the panel and enables the button again.
					gerador.setAcaoFechar(new Runnable() {
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					// p collects the tag text that is saved for the constructor, and var carries
					// display values for the layout. buf is cleared and reused for each
					// comma-joined list, so a null filter puts an empty string into var.
					StringBuilder p = new StringBuilder();
					Map<String, Object> var = new HashMap<String, Object>();
					var.put(FILTRO_DATA_INICIAL,getFiltroData(FILTRO_DATA_INICIAL));
					var.put(FILTRO_DATA_FINAL,getFiltroData(FILTRO_DATA_FINAL));
					var.put(FILTRO_HORA_INICIAL,getFiltroHora(FILTRO_HORA_INICIAL));
					var.put(FILTRO_HORA_FINAL,getFiltroHora(FILTRO_HORA_FINAL));
					
					p.append("<datainicial>").append(getFiltroData(FILTRO_DATA_INICIAL)).append("</datainicial>");
					p.append("<datafinal>").append(getFiltroData(FILTRO_DATA_FINAL)).append("</datafinal>");
					p.append("<horainicial>").append(getFiltroHora(FILTRO_HORA_INICIAL)).append("</horainicial>");
					p.append("<horafinal>").append(getFiltroHora(FILTRO_HORA_FINAL)).append("</horafinal>");
					p.append("<intervalohora>").append(getFiltroCheck(FILTRO_INTERVALO_HORA)).append("</intervalohora>");
					
					buf.delete(0, buf.length());
					// filiais already holds the default branch when none was selected, so that
					// branch is saved and restored next time.
					if(filiais!=null){
						p.append("<filial>");
						for(int i = 0; i<filiais.length; i++){
							buf.append(filiais[i]);
							if(i < filiais.length-1){
								buf.append(",");
							}
						}
						p.append(buf.toString());
						p.append("</filial>");
					}
					var.put(FILTRO_FILIAL,buf.toString());
					
					buf.delete(0, buf.length());
					if(destino!=null){
						p.append("<destino>");
						for(int i = 0; i<destino.length; i++){
							buf.append(destino[i]);
							if(i < destino.length-1){
								buf.append(",");
							}
						}
						p.append(buf.toString());
						p.append("</destino>");
					}
					var.put(FILTRO_DESTINO,buf.toString());

					buf.delete(0, buf.length());
					if(crm!=null){
						p.append("<medicos>");
						// Every column of each selected doctor row is saved under numbered tags,
						// which the constructor reads back. var receives only column 1 of each
						// row.
						Object[] valores = getSelecionadosFiltroAvancado(FILTRO_MEDICO);
						for(int i = 0; i<valores.length;i++){
							p.append("<medico>");
							Object[] valor = (Object[])valores[i];
							for(int j = 0; j<valor.length; j++){
								p.append("<").append(j).append(">");
								p.append(valor[j]);
								p.append("</").append(j).append(">");
							}
							p.append("</medico>");
							buf.append(valor[1]);
						}
						p.append("</medicos>");
					}
					var.put(FILTRO_MEDICO,buf.toString());

					buf.delete(0, buf.length());
					if(exame!=null){
						p.append("<exame>");
						for(int i = 0; i<exame.length; i++){
							buf.append(exame[i]);
							if(i < exame.length-1){
								buf.append(",");
							}
						}
						p.append(buf.toString());
						p.append("</exame>");
					}
					var.put(FILTRO_EXAME,buf.toString());
					
					buf.delete(0, buf.length());
					if(setor!=null){
						p.append("<setor>");
						for(int i = 0; i<setor.length; i++){
							buf.append(setor[i]);
							if(i < setor.length-1){
								buf.append(",");
							}
						}
						p.append(buf.toString());
						p.append("</setor>");
					}
					var.put(FILTRO_SETOR, buf.toString());
					// The selection is saved before the report runs, so it persists even if
					// generation throws.
					ParametrosUsuarios.setValor(RelatorioAcumuladoDestino.PARAMETROS_RELATORIOACUMULADODESTINO, p.toString());
					ParametrosUsuarios.salvarParametros(true);
					gerador.executar(rs.getString("rel_xml"),modelo,var);
					panelCentro.revalidate();
				} else {
					if(modelo.getRowCount()==0){
						Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);				
					}
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
			rs.close();
			Conexao.fecharStatement(st);
		} catch (Exception ex){
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		// Reached after both the normal path and the catch, so the wait cursor never stays on.
		setCursor(Cursor.getDefaultCursor());
	}
}
