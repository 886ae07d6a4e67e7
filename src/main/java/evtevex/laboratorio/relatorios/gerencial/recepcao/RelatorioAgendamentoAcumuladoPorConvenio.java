/*
 * Builds a Swing report screen that counts scheduled requisitions and exams per convênio and
 * attendance room. The constructor registers lookup, date, hour, combo and check filters with the
 * FrmRelPadrao base and registers the instance as its own print listener. When print is pressed,
 * imprimirPressionado reads those filters and builds one grouped SQL query. It copies the rows
 * into a ModeloGridTable keyed by camposRelatorio, loads the layout XML stored under
 * getModuloAcesso, and hands layout, table and a map of filter values to Gerador for preview
 * inside panelCentro.
 */
package evtevex.laboratorio.relatorios.gerencial.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioAgendamentoAcumuladoPorConvenio extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Keys used both to register filters with the base form and to name the parameters handed to
	 * the report layout, so a key read later must match one registered in the constructor.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_CONVENIO = "filtroConvenio";
	private final String FILTRO_SALA = "filtroSala";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
	private final String FILTRO_HORA_FINAL = "filtroHoraFinal";
	private final String FILTRO_INTERVALO_HORA = "filtroIntervaloHora";
	private final String FILTRO_SITUACAO = "filtroSituacao";
	private final String FILTRO_ORDEM = "filtroOrdem";
	private final String FILTRO_REMARCADO = "filtroRemarcado";
	private final String FILTRO_CANCELADO = "filtroCancelado";

    /**
     * Index 0 means no situation restriction; indexes 1 to 3 hold the descriptions of codes A, T
     * and F, and imprimirPressionado compares the chosen text against these same entries to pick
     * the SQL code, so their order must stay aligned with those branches.
     */
    private final String[] situacao = {
    		"Todas", 
    		Tipos.tipoSituacaoAgendamento("A"),
    		Tipos.tipoSituacaoAgendamento("T"),
    		Tipos.tipoSituacaoAgendamento("F")
    		};
	
	/**
	 * Rows are copied by name, so a name here is filled only when the result set has a matching
	 * column as reported by RelatorioUtil.possuiColuna; otherwise its cell stays null.
	 */
	private final String[] campos = new String[] {
			 "codigoConvenio","razaoSocialConvenio","fantasiaConvenio", "cnpjConvenio" ,"codigoReqisicao", "codigoExame"
			 ,"observacaoConvenio", "tipoPagamentoConvenio", "faturarFaltaMaterialConvenio", "endefarecoConvenio", "cepCobrancaConvenio"
			 ,"complementoCobrancaConvenio", "enderecoCobrancaConvenio", "faxConvenio", "foneConvenio", "inscricaoMunicipalConvenio"
			 ,"codigoSalaAtendimento", "descricaoSalaAtendimento", "quantidadeRequisicoes", "quantidadeExames"
			 ,"numeroEnderecoConvenio", "numeroEnderecoCobrancaConvenio", "tipoLogradouroConvenio", "tipoLogradouroCobrancaConvenio"
			};
	
	 /**
	  * Filial columns from Constantes come first, then this report's own; the same combined list
	  * defines the table model and the configurator fields.
	  */
	 private final String[] camposRelatorio = ArraysUtil.concatenar( Constantes.CAMPOS_FILIAL, campos );

	
	
	public RelatorioAgendamentoAcumuladoPorConvenio() {
		montaBarraDescricao("Relatório de Agendamento Acumulado por Convênio", "Listagem de quantidade de exames e requisições Agendadas por convênio",
				"relatorios/rel_ger_acumulado_agenda_convenio.jpg");
		adicionaRelatorioListener(this);
		
		// The convênio and sala lookups are limited to Variaveis.filialPadrao, whatever branches
		// are picked in the filial filter.
		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, 
				new String[] { "fil_codigo", "fil_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = "+Variaveis.filialPadrao, 1, 
				new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Fantasia" }, new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_SALA, "Sala", "salaatendimento", "fil_codigo = "+Variaveis.filialPadrao, 1, 
				new String[] { "sal_codigo", "sal_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });

		
		
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final:");
		adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora Inicial:");
		adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora Final:");
		adicionaFiltroCombo(FILTRO_SITUACAO,"Situação:", situacao, 0);
		adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora",false);
		adicionaFiltroCheck(FILTRO_REMARCADO, "Mostrar remarcados",false);
		adicionaFiltroCheck(FILTRO_CANCELADO, "Mostrar cancelados",false);
		
		
		// The access code also keys the layout lookup in relatoriosistema during printing.
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		
		setCamposConfigurador( camposRelatorio );

		
	}



	/**
	 * Runs on the base form's print action: it assembles the query text from the filters, fills
	 * the table, then previews it. The print button is re-enabled on every exit except a
	 * successful preview, where the close action does it.
	 */
	@Override
	public void imprimirPressionado() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// Read once; it chooses between combined date-time bounds and separate date and time
		// bounds further down.
		boolean intervaloHora = getFiltroCheck(FILTRO_INTERVALO_HORA);
		StringBuilder buf = new StringBuilder();

		buf.append(" SELECT con.con_codigo");
		// A requisition joins one row per exam, so it is counted distinctly: a requisition with 3
		// exams gives quantidadeExames 3 but quantidadeRequisicoes 1.
		buf.append(" , count(distinct req.req_codigo) as quantidadeRequisicoes");
		buf.append("  ,count(a.exa_codigo) as quantidadeExames");
		buf.append(" 	,req.fil_codigo as codigoFilial");
		buf.append("	,sal.sal_codigo			  as codigoSalaAtendimento	");
		buf.append("	,sal.sal_descricao 		as descricaoSalaAtendimento	");
		buf.append("	,con.con_codigo 	 		as codigoConvenio	");
		buf.append("	,con.con_razao 	  		as razaoSocialConvenio	");
		buf.append("	,con.con_fantasia  		as fantasiaConvenio	");
		buf.append("	,con.con_cnpjcpf	  	as cnpjConvenio	");
		buf.append("	,con.con_observ 	  	as observacaoConvenio	");
		buf.append("	,con.con_fatfmaterial as faturarFaltaMaterialConvenio	");
		buf.append("	,con.con_endereco  		as endefarecoConvenio	");
		buf.append("	,con.con_numeroendereco as numeroEnderecoConvenio");
		buf.append("  ,con.con_tipologradouroendereco as tipoLogradouroConvenio");
		buf.append("	,con.con_numeroendcobranca as numeroEnderecoCobrancaConvenio");
		buf.append("	,con.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio");
		buf.append("	,con.con_cepcobranca  as cepCobrancaConvenio	");
		buf.append("	,con.con_complemento 	as complementocobrancaConvenio	");
		buf.append("	,con.con_endcobranca  as enderecoCobrancaConvenio	");
		buf.append("	,con.con_fax					as faxConvenio	");
		buf.append("	,con.con_fone					as foneConvenio	");
		buf.append("	,con.con_inscmunic		as inscricaoMunicipalConvenio	");
		
		buf.append(" from examerequisicao a ");
		buf.append(" JOIN requisicao req ON a.fil_codigo = req.fil_codigo AND a.req_codigo = req.req_codigo ");
		// Appointments are matched by branch and requisition, so each appointment row of a
		// requisition repeats its exam rows, which adds to quantidadeExames but not to the
		// distinct requisition count.
		buf.append(" JOIN agendamento agd ON a.fil_codigo = agd.fil_codigo AND req.req_codigo = agd.req_codigo ");
		buf.append(" JOIN convenios con ON req.fil_codigo = con.fil_codigo AND req.con_codigo = con.con_codigo ");
		buf.append(" JOIN salaatendimento sal ON agd.fil_codigo = sal.fil_codigo AND agd.sal_codigo = sal.sal_codigo ");
		
		// With no branch selected, the default branch is used, so the IN list below is never
		// empty.
		String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
		if (filiais == null)
			filiais = new String[] { Variaveis.filialPadrao };
		// Codes are appended unquoted with a comma separator; selecting 1 and 3 yields "in (1,
		// 3)".
		buf.append(" WHERE a.fil_codigo in (");
		for (int i = 0; i < filiais.length; i++) {
			buf.append(filiais[i]);
			if (i < filiais.length - 1)
				buf.append(", ");
		}
		buf.append(") ");
		
		// Sala and convênio add a clause only when something is selected; otherwise all rooms and
		// all convênios stay in.
		String[] sala = getSelecionadosFiltro(FILTRO_SALA, 0);
		if (sala != null) {
			buf.append(" AND sal.sal_codigo in (");
			for (int i = 0; i < sala.length; i++) {
				buf.append(sala[i]);
				if (i < sala.length - 1)
					buf.append(", ");
			}
			buf.append(") ");
		}
		
		String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
		if (convenio != null) {
			buf.append(" AND con.con_codigo in (");
			for (int i = 0; i < convenio.length; i++) {
				buf.append(convenio[i]);
				if (i < convenio.length - 1)
					buf.append(", ");
			}
			buf.append(") ");
		}
		
		// Each bound becomes one timestamp "yyyy-MM-dd HH:mm" compared at minute precision, and is
		// added only when both its date and its hour are valid; a valid date with a blank hour
		// adds no bound at all.
		if ( intervaloHora) {
			if ( Funcoes.verificaData( getFiltroData(FILTRO_DATA_INICIAL) ) && Funcoes.verificaHora( getFiltroHora(FILTRO_HORA_INICIAL) ) ) {
				buf.append(" AND date_trunc(\'minute\', agd.agd_datahoraagenda) >= '");
				buf.append( Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)) ).append(" ").append(getFiltroHora(FILTRO_HORA_INICIAL));
				buf.append("'" );
			}
			if ( Funcoes.verificaData( getFiltroData(FILTRO_DATA_FINAL) ) && Funcoes.verificaHora( getFiltroHora(FILTRO_HORA_FINAL) ) ) {
				buf.append(" AND date_trunc(\'minute\', agd.agd_datahoraagenda) <= '");
				buf.append( Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)) ).append(" ").append(getFiltroHora(FILTRO_HORA_FINAL));
				buf.append("'" );
			}
		} else {
			
			// Without the interval option, dates and times filter independently: hours 08:00 to
			// 12:00 keep only morning appointments on every day of the range, not one continuous
			// span.
			if ( Funcoes.verificaData( getFiltroData(FILTRO_DATA_INICIAL) ) ) {
				buf.append(" AND cast(agd.agd_datahoraagenda as date) >= '");
				buf.append( Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)) ).append("'" );
			}
			if ( Funcoes.verificaData( getFiltroData(FILTRO_DATA_FINAL) ) ) {
				buf.append(" AND cast(agd.agd_datahoraagenda as date) <= '");
				buf.append( Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)) ).append("'" );
			}
			if ( !Funcoes.textoVazio( getFiltroHora(FILTRO_HORA_INICIAL) ) && Funcoes.verificaHora( getFiltroHora(FILTRO_HORA_INICIAL) ) ) {
				buf.append(" AND cast(agd.agd_datahoraagenda as time) >= '").append(getFiltroHora(FILTRO_HORA_INICIAL)).append("'");
			}
			if ( !Funcoes.textoVazio( getFiltroHora(FILTRO_HORA_FINAL) ) && Funcoes.verificaHora( getFiltroHora(FILTRO_HORA_FINAL) ) ) {
				buf.append(" AND cast(agd.agd_datahoraagenda as time) <= '").append(getFiltroHora(FILTRO_HORA_FINAL)).append("'");
			}	
		}
		
		// "Todas" matches none of the branches and adds no situation clause.
		String s = getFiltroCombo(FILTRO_SITUACAO).toString();
		if ( s.equals ( situacao[1] ))
			buf.append(" AND agd.agd_situacao = '").append("A").append("' ");
		else if ( s.equals ( situacao[2] ))
			buf.append(" AND agd.agd_situacao = '").append("T").append("' ");
		else if ( s.equals ( situacao[3] ))
			buf.append(" AND agd.agd_situacao = '").append("F").append("' ");
		
		// Unless the boxes are checked, rescheduled (R) and cancelled (C) appointments are
		// excluded.
		if (! getFiltroCheck(FILTRO_REMARCADO))
			buf.append(" AND agd.agd_situacao <> '").append("R").append("' ");
		if (! getFiltroCheck(FILTRO_CANCELADO) )
			buf.append(" AND agd.agd_situacao <> '").append("C").append("' ");

		// The first condition lets requisitions marked as scheduling origin through even when
		// req_excluida is true; the next line still drops excluded exams in every case.
		buf.append(" AND (req.req_origemagendamento = true or (req.req_excluida = false  AND a.exr_excluido = false))  ");
		buf.append(" AND a.exr_excluido = false ");
		
		// Every non-aggregated column is grouped; since room and branch are part of the key, one
		// convênio yields a separate row per room and branch.
		buf.append(" group by con.con_codigo  ");
		buf.append("	,con.con_razao 	");
		buf.append("	,con.con_fantasia");
		buf.append("	,con.con_cnpjcpf");
		buf.append("	,con.con_observ 	");
		buf.append("	,con.con_fatfmaterial");
		buf.append("	,con.con_endereco  		");
		buf.append("	,con.con_numeroendereco ");
		buf.append("	,con.con_tipologradouroendereco ");
		buf.append("\t,con.con_numeroendcobranca ");
		buf.append("\t,con.con_tipologradouroendcobranca ");
		buf.append("	,con.con_cepcobranca   ");
		buf.append("	,con.con_complemento 	");
		buf.append("	,con.con_endcobranca  		");
		buf.append("	,con.con_fax		");
		buf.append("	,con.con_fone		");
		buf.append("	,con.con_inscmunic	");
		buf.append("	,sal.sal_codigo");
		buf.append("	,sal.sal_descricao");
		buf.append("	,req.fil_codigo ");
		buf.append(" order by sal.sal_codigo, con.con_codigo");

		
		// One statement serves both queries and is closed in finally on every path.
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// An empty result shows a warning and skips the layout lookup.
			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
				do {
					// A new array per row; cells for names the result lacks stay null.
					Object[] o = new Object[camposRelatorio.length];
					int pos = -1;
					for (int i = 0; i < camposRelatorio.length; i++) {
						if ( RelatorioUtil.possuiColuna(rs, camposRelatorio[i]) > -1 ){
							// The position comes from the model, not the loop index, so the SELECT
							// order need not match camposRelatorio.
							pos = modelo.findColumn(camposRelatorio[i]);
							// Street-type codes are turned into their description; all other
							// columns are copied raw.
							if(camposRelatorio[i].equalsIgnoreCase("tipoLogradouroConvenio")
									|| camposRelatorio[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio") ){
								
								o[pos] = Tipos.tipoLogradouroDescricao( rs.getString( camposRelatorio[i] ) );
							}else{
							o[pos] = rs.getObject(camposRelatorio[i]);
							}
						}
					}
					modelo.addLine(o);
				} while (rs.next());

				// The buffer is reused for the layout query; running it on the same statement
				// replaces the data result set, whose rows are already in modelo.
				buf.delete(0,buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());
				rs = Conexao.executeQuery(st, buf.toString());
				// Without a layout row the button is re-enabled and nothing is shown.
				if ( rs.next() ) {
					// The printer comes from the local parameter "impressoraRelatorio"; the
					// preview opens at half zoom inside panelCentro.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);

					// Runs when the preview is closed: clears the panel and re-enables printing,
					// the only place that happens after a successful preview.
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});

					// Display values for the layout, each keyed by its filter constant.
					Map<String, Object> parametros = new HashMap<String, Object>();
					
					parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
					parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
					parametros.put(FILTRO_HORA_INICIAL, getFiltroData(FILTRO_HORA_INICIAL));
					parametros.put(FILTRO_HORA_FINAL, getFiltroData(FILTRO_HORA_FINAL));
					// Check boxes are shown as "Sim" or "Não".
					parametros.put(FILTRO_REMARCADO, (getFiltroCheck(FILTRO_REMARCADO)) ? "Sim" : "Não");
					parametros.put(FILTRO_CANCELADO, (getFiltroCheck(FILTRO_CANCELADO)) ? "Sim" : "Não");
					parametros.put(FILTRO_INTERVALO_HORA, (getFiltroCheck(FILTRO_INTERVALO_HORA)) ? "Sim" : "Não");
					parametros.put(FILTRO_SITUACAO,getFiltroCombo(FILTRO_SITUACAO));
					
					// The same comma-joined lists as in the WHERE clause; filiais already holds
					// the default branch when none was picked, while unselected convênio or sala
					// give an empty string.
					buf.delete(0, buf.length());
					if (filiais != null) {
						for (int i = 0; i < filiais.length; i++) {
							buf.append(filiais[i]);
							if (i < filiais.length - 1)
								buf.append(", ");
						}
					}
					parametros.put(FILTRO_FILIAL, buf.toString());
					
					
					buf.delete(0, buf.length());
					if (convenio != null) {
						for (int i = 0; i < convenio.length; i++) {
							buf.append(convenio[i]);
							if (i < convenio.length - 1)
								buf.append(", ");
						}
					}
					parametros.put(FILTRO_CONVENIO, buf.toString());
					

					buf.delete(0, buf.length());
					if (sala != null) {
						for (int i = 0; i < sala.length; i++) {
							buf.append(sala[i]);
							if (i < sala.length - 1)
								buf.append(", ");
						}
					}
					parametros.put(FILTRO_SALA, buf.toString());

					// The layout XML is read from the current row before anything else touches the
					// statement.
					gerador.executar(rs.getString("rel_xml"), modelo, parametros);

					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			habilitaBotaoImprimir(true);
		} finally {
			Conexao.fecharStatement(st);
		}

		setCursor(Cursor.getDefaultCursor());

	}



	/**
	 * Long.parseLong drops the leading zero, so the value is 880301100; it is registered as the
	 * access module and used as rel_codigo when fetching the layout.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0880301100");
	}

	/**
	 * Registered as the configuration module; it differs from the access code only in its last
	 * digit.
	 */
	public static long getModuloConfigurar() {
		return Long.parseLong("0880301101");
	}
}
