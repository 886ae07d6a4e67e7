/*
 * Builds and previews a report comparing, per material, how much stock was transferred in each of
 * the last N months, along with the monthly average. The constructor registers the filter panel
 * and the printable columns. Pressing print runs imprimirPressionado, which validates the year,
 * asks the database for the first day of each month in the window, and then selects the
 * filial/material combinations (plus destination cell when grouping) transferred in that window.
 * For each row, adicionouQuantidadeValor fills current stock and unit price, and preencheTotais
 * runs one sum query per month and writes the average. The filled grid model goes to the report
 * generator, which shows it as a preview inside panelCentro.
 */
package evtevex.laboratorio.relatorios.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.model.bean.estoque.SaldoEstoqueBean;
import evtevex.relatorio.Gerador;
import evtevex.service.estoque.SaldoEstoqueService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RelatorioComparativoMediaTransferenciaEstoque extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Keys identifying each filter widget; the same keys also name the parameters passed to the
	 * report layout.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_CELULA_ESTOQUE = "filtroCelulaEstoque";
	private final String FILTRO_MATERIAL = "filtroMaterial";
	private final String FILTRO_TIPO_MATERIAL = "filtroTipoMaterial";
	private final String FILTRO_INATIVOS = "filtroInativo";
	private final String FILTRO_AGRUPAR = "agrupaCelula";
	private final String FILTRO_MES = "mesSelecionado";
	private final String FILTRO_ANO = "anoSelecionado";
	public static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	public static final String FILTRO_DATA_FINAL = "filtroDataFinal";

	/**
	 * Used only to preselect the current month in the reference-month combo.
	 */
	private Calendar calendar = Calendar.getInstance();

	// Campos usados para imprimir
	private static String[] campos = ArraysUtil.concatenar(
            Constantes.CAMPOS_FILIAL,
            new String[]{"codigoCelulaDestino",
						"mediaQtdeTransferencia", "descricaoCelulaDestino",
						"codigoMaterial", "descricaoMaterial",
						"codigoUnidadeMedida", "descricaoUnidadeMedida",
						"descricaoTipoMaterial", "totalEstoqueAtual", "valorUnitarioMaterial"});

	/**
	 * The mesN columns hold the month-start labels and the totalMesN columns hold the summed
	 * quantities; there are twelve of each, so at most 12 months can be shown.
	 */
	private static final String[] campos_totais =
		{"mes1","mes2","mes3","mes4","mes5","mes6","mes7","mes8","mes9","mes10","mes11","mes12",
         "totalMes1","totalMes2","totalMes3","totalMes4","totalMes5","totalMes6","totalMes7","totalMes8","totalMes9","totalMes10","totalMes11","totalMes12"};

	/**
	 * Added to campos by the constructor so the latest balance columns from saldoestoque are
	 * copied into each row.
	 */
	private static final String[] camposSaldoEstoque = { "totalPeps", "totalUeps", "totalCmc" };

	/**
	 * Supplies the current stock balance used for the totalEstoqueAtual column.
	 */
	private SaldoEstoqueService saldoEstoqueService = new SaldoEstoqueService();

	public RelatorioComparativoMediaTransferenciaEstoque() {
		montaBarraDescricao(
				"<html>Relatório de Comparativo de Média de transferência <br>entre estoques</html>",
				"Listagem de comparação de média de transferência entre estoques anual",
				"relatorios/rel_estoque_almoxarifado_compara_media_transf_estoque.jpg");

		//Filtro Filiais
		adicionaItemFiltro(FILTRO_FILIAL,
				"Filial",
				"filiais_postocoleta",
				null,
				1, new String[] { "fil_codigo", "fil_descricao" }, new String[] {
						"Código",
						"Descrição" }, new int[] {
						70, 0 });
		
		//Filtro Célula Estoque
		adicionaItemFiltro(FILTRO_CELULA_ESTOQUE,
				"Célula Estoque",
				"celulaestoque",
				"fil_codigo = " + Variaveis.filialPadrao,
				1, new String[] { "cel_codigo", "cel_descricao" },
				new String[] { "Código", "Descrição" },
				new int[] { 70, 0 });
		
		//Filtro por Material
		adicionaItemFiltro(FILTRO_MATERIAL,
				"Material",
				"material",
				"fil_codigo = " + Variaveis.filialPadrao,
				1, new String[] { "mat_codigo", "mat_descricao" },
				new String[] { "Código", "Descrição" },
				new int[] { 70, 0 });
		
		//Filtro Tipo Material
		adicionaItemFiltro(FILTRO_TIPO_MATERIAL,
				"Tipo Material",
				"tipomaterial",
				"fil_codigo = " + Variaveis.filialPadrao,
				1, new String[] { "tpm_codigo", "tpm_descricao" },
				new String[] { "Código", "Descrição" },
				new int[] { 70, 0 });
		
		//Ano Referência
		adicionaFiltroNumero(FILTRO_ANO, "Ano ref.:", 4);

		//Mês referência
		adicionaFiltroCombo(FILTRO_DATA_FINAL, "Mês ref.:", ConstantesGerais.MESES_ANO, calendar.get(Calendar.MONTH));
		// Offers 2 to 12 months; default index 10 selects 12.
		adicionaFiltroCombo(FILTRO_MES, "Qtde. mês:", new Object[] {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, 10);
        adicionaFiltroCheck(FILTRO_INATIVOS, "Apresentar inativos", false);
		adicionaFiltroCheck(FILTRO_AGRUPAR, "Agrupar Célula", false);

		// Registers this window as its own print listener, so the print button calls
		// imprimirPressionado.
		adicionaRelatorioListener(this);
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		// campos is static and outlives each window, so this check keeps the balance fields from
		// being appended again every time the report is opened.
		if (!Arrays.asList(campos).contains(camposSaldoEstoque[0])) {
			campos = ArraysUtil.concatenar(campos, camposSaldoEstoque);
		}
		// The configurable column set is campos followed by campos_totais, the same order used
		// later for the grid model.
		setCamposConfigurador(ArraysUtil.concatenar(campos, campos_totais));
		// Pre-fills the reference year with the current year.
		setFiltroNumero(FILTRO_ANO, Funcoes.formataData("yyyy", new Date()));
	}

	/**
	 * Carrega o código do sistema
	 */
	public static long getModuloAcesso(){
		// Also used as rel_codigo when the report layout is loaded from relatoriosistema.
		return Long.parseLong("0801001200");
	}

	/**
	 * Carrega o código do módulo para configurar
	 */
	public static long getModuloConfigurar(){
		return Long.parseLong("0801001201");
	}

	/**
	 * On each validation failure the print button is re-enabled and focus goes back to the year
	 * field, so the user can correct it and retry.
	 */
	@Override
	public void imprimirPressionado() {
		String anoSelecionado = getFiltroNumero(FILTRO_ANO);

		if(Funcoes.textoVazio(anoSelecionado)){
			Funcoes.mensagem(this, "Informe o ano de referência.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			requisitaFocoComponente(FILTRO_ANO);
			return;
		}else if(( !Funcoes.textoVazio(anoSelecionado) && (anoSelecionado.length() <  4) ) || (anoSelecionado.equalsIgnoreCase("0000"))){
			Funcoes.mensagem(this, "Ano de referência inválido.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			requisitaFocoComponente(FILTRO_ANO);
			return;
		}

		// The combo index is zero-based, so adding 1 gives months 1 to 12; single digits are then
		// zero-padded, e.g. index 2 gives "03".
		String mesSelecionadoReferencia = String.valueOf(getFiltroComboIndice(FILTRO_DATA_FINAL) + 1);

		if(mesSelecionadoReferencia.length() == 1){
			mesSelecionadoReferencia = "0" + mesSelecionadoReferencia;
		}

		// The day is the first of the month. For example, month 3 gives
		// yyyy-03-01.
		String dt = anoSelecionado + "-" + mesSelecionadoReferencia + "-01";
		Date dataFiltro = Funcoes.getData("yyyy-MM-dd", dt);

		Calendar car = Calendar.getInstance();
		car.setTime(dataFiltro);
		// The window starts one month before the reference month, so the reference month itself is
		// never counted.
		car.add(Calendar.MONTH, -1);

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Statement st = Conexao.getStatement();
		// Number of months to compare, between 2 and 12 as offered by the combo.
		int mesSelecionado = Integer.valueOf(getFiltroCombo(FILTRO_MES).toString());

		StringBuilder buf =  new StringBuilder();
		// This query reads no table; it only lets the database truncate dates to month starts. For
		// reference month 03 and three months, mes1 is February, mes2 January and mes3 the
		// previous December.
		buf.append(" select date_trunc('month', to_timestamp('" + Funcoes.formataData("dd/MM/yyyy", car.getTime())
				+ "', 'DD/MM/YYYY')) as mes1 ");

		// Each pass moves car back one more month, so after the loop car sits on the oldest month
		// of the window.
		for (int i = 1; i < mesSelecionado; i++) {
			car.add(Calendar.MONTH, -1);
			buf.append("       ,date_trunc('month', to_timestamp('" + Funcoes.formataData("dd/MM/yyyy", car.getTime())
					+ "', 'DD/MM/YYYY')) as mes" + (i+1) + " ");
		}

		//Transferir dados do select para um array de String
		String[] arrayMeses = new String[mesSelecionado];

		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// If the query fails or returns no row, the entries of arrayMeses stay null and
			// execution continues with them.
			if(rs.next()){
				for (int j = 1; j <= arrayMeses.length; j++) {
					arrayMeses[j - 1] = rs.getString("mes" + j);
				}
			}
		}
		catch (SQLException e1) {
			ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace());
			habilitaBotaoImprimir(true);
		}

		// The buffer is reused for the main data query.
		buf.delete(0, buf.length());
		buf.append("Select distinct ");
		// Constant placeholders that make these columns exist in the result; the per-row code
		// overwrites them later.
		buf.append("\t\t\t 0 mediaQtdeTransferencia ");
		buf.append("\t\t\t ,0 totalEstoqueAtual ");
		buf.append("\t\t\t ,0 valorUnitarioMaterial ");

		// Destination cell columns are selected only when grouping; the row loop skips them
		// otherwise.
		if (getFiltroCheck(FILTRO_AGRUPAR)) {
			buf.append("       ,a.cel_coddestino                 as codigoCelulaDestino    ");
            buf.append("  \t\t ,upper(celdestino.cel_descricao)  as descricaoCelulaDestino ");
		}

		buf.append("       ,tpm.tpm_descricao                as descricaoTipoMaterial      ");
		buf.append("  \t\t ,mat.mat_codigo \t\t\t\t\t\t\t     as codigoMaterial         ");
		buf.append("  \t\t ,upper(mat.mat_descricao) \t\t\t   as descricaoMaterial      ");
		buf.append("  \t\t ,unm.unm_codigo \t\t\t\t\t\t\t     as codigoUnidadeMedida    ");
		buf.append("  \t\t ,unm.unm_descricao \t\t\t\t\t\t   as descricaoUnidadeMedida ");
		buf.append("       ,mat.mat_valorultcompra as valorUnitarioMaterial, ");
		buf.append("  \t\t saldoest.sde_totalpeps as totalpeps,                        ");
		buf.append("  \t\t saldoest.sde_totalueps as totalueps,                        ");
		buf.append("  \t\t saldoest.sde_totalcmc as totalcmc,                          ");
		buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

		buf.append(" from transfestoque a \t\t\t\t\t\t\t\t\t\t  \t\t\t\t\t\t\t\t\t\t\t ");
		buf.append(" join transfestoquematerial trm  on a.fil_codigo = trm.fil_codigo and a.tra_codigo = trm.tra_codigo ");
		buf.append(" join celulaestoque celorigem  \ton a.fil_codigo = celorigem.fil_codigo and a.cel_codorigem = celorigem.cel_codigo ");

		if (getFiltroCheck(FILTRO_AGRUPAR)) {
			buf.append(" join celulaestoque celdestino   on a.fil_codigo = celdestino.fil_codigo and a.cel_coddestino = celdestino.cel_codigo ");
		}

		buf.append(" join material mat on trm.fil_codigo = mat.fil_codigo and trm.mat_codigo = mat.mat_codigo ");
		buf.append(" join tipomaterial tpm on mat.fil_codigo = tpm.fil_codigo and mat.tpm_codigo = tpm.tpm_codigo ");
		buf.append(" join unidademedida unm on mat.fil_codigo = unm.fil_codigo and mat.unm_codigo = unm.unm_codigo ");
		// Left join so materials with no balance still appear; the subquery keeps only the most
		// recent sde_data per material.
		buf.append(" left join saldoestoque saldoest on (mat.fil_codigo = saldoest.fil_codigo and mat.mat_codigo = saldoest.mat_codigo) ");
		buf.append(" and (saldoest.sde_data = (select MAX(sde_data) from saldoestoque se where mat.fil_codigo = se.fil_codigo and mat.mat_codigo = se.mat_codigo)) ");
		buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");


		//Filtro Filial
		String[] filiais = getSelecionadosFiltro("filtroFilial", 0);
		// With no filial selected, the user's default filial is used. This guarantees the where
		// clause below is always written, so the following and fragments stay valid.
		if (filiais == null) {

			//Atribuir a variavel a filial do usuário
			filiais = new String[] { Variaveis.filialPadrao };
		}

		concatenaFiltroSql(buf, "where", "filial.fil_codigo", filiais, false);

		//Filtro Célula Estoque
		String[] celula = getSelecionadosFiltro(FILTRO_CELULA_ESTOQUE, 0);
		// concatenaFiltroSql appends nothing when a filter has no selection, so an empty filter
		// does not restrict the rows.
		concatenaFiltroSql(buf, "and", "a.cel_coddestino", celula, false);

		//Filtro Material
		String[] material = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
		concatenaFiltroSql(buf, "and", "mat.mat_codigo", material, false);

		//Filtro Tipo Material
		String[] tipoMaterial = getSelecionadosFiltro(FILTRO_TIPO_MATERIAL, 0);
		concatenaFiltroSql(buf, "and", "tpm.tpm_codigo", tipoMaterial, false);

		buf.append(" and trm.trm_datacancelamento IS NULL ");
		buf.append(" and a.tra_datacancelamento IS NULL ");
		// car has been moved back by the month loop, so the lower bound is the oldest month
		// (from its first day) and the upper bound excludes dt, the start of the reference month.
		buf.append("  and cast(a.tra_datahora as date) >= cast('").append(Funcoes.formataData("yyyy-MM-dd", car.getTime())).append("' as date ) ").append(" AND cast(a.tra_datahora as date) < cast('").append(dt).append("' as date)");


		// Inactive materials are left out unless the checkbox is ticked.
		if (!getFiltroCheck(FILTRO_INATIVOS)) {
			buf.append(" and not mat.mat_inativo ");
		}
		buf.append(" order by filial.fil_codigo,  ");
		// When grouping, rows are ordered by destination cell within each filial so cells form
		// contiguous groups.
		if (getFiltroCheck(FILTRO_AGRUPAR)) {
			buf.append("\t\t\t\t\tcodigoCelulaDestino, ");
		}
		buf.append("\t\t\t\t\tcodigoMaterial ");

		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// Column layout of the grid: campos followed by campos_totais, matching the
			// configurator.
			String[] camposGeral = ArraysUtil.concatenar(campos, campos_totais);
			// Same cursor as rs; the helper methods read the current row through it.
			ResultSet rsMaterial = rs;

			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(camposGeral);

				do {
					Object[] linha = new Object[camposGeral.length];

					int contador = 1;
					// contador makes the mes columns fill in order, and only the first
					// arrayMeses.length of them get a value; with 3 months, mes1 to mes3 are set
					// and mes4 to mes12 stay null.
					for (int i = 0; i < campos_totais.length; i++) {
						//Atribuir os meses no modelo Grid
						if(campos_totais[i].equalsIgnoreCase("mes" + contador)){
							if(i < arrayMeses.length){
								linha[modelo.findColumn(campos_totais[i])] = arrayMeses[i];
								contador++;
							}
						}
					}

					for (int i = 0; i < campos.length; i++) {
						// Without grouping, the query has no destination cell columns, so reading
						// them from rs would fail; they are skipped.
						if(!getFiltroCheck(FILTRO_AGRUPAR)){
							if(!adicionouQuantidadeValor(rsMaterial, i, modelo, linha)){
								if(!campos[i].equalsIgnoreCase("codigoCelulaDestino") && !campos[i].equalsIgnoreCase("descricaoCelulaDestino")){
									linha[modelo.findColumn(campos[i])] = rs.getObject(campos[i]);
								}
							}
						}else{
							if(!adicionouQuantidadeValor(rsMaterial, i, modelo, linha)){
								linha[modelo.findColumn(campos[i])] = rs.getObject(campos[i]);
							}
						}
					}
					// Every row triggers one sum query per month, plus a price query and a balance
					// lookup, so the run time grows with rows times months.
					preencheTotais(modelo, linha, arrayMeses, rsMaterial);
					modelo.addLine(linha);
				} while (rs.next());

				buf.delete(0, buf.length());
				// The layout XML is looked up by the module access code.
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());

				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					Gerador gerador = new Gerador(
							ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(1.0f);

					// When the preview closes, the panel is cleared and printing is enabled again.
					Runnable acaoFechar = new Runnable() {

						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					};

					gerador.setAcaoFechar(acaoFechar);

					Map<String, Object> parametros = new HashMap<String, Object>();
					// car was moved back by the month loop, so this value is the oldest month of
					// the window, formatted as MM/yyyy.
					parametros.put(FILTRO_DATA_FINAL, Funcoes.formataData("MM/yyyy", car.getTime()));
					parametros.put(FILTRO_INATIVOS,	getFiltroCheck(FILTRO_INATIVOS) ? "Sim" : "Não");
					parametros.put(FILTRO_AGRUPAR, getFiltroCheck(FILTRO_AGRUPAR) ? "Sim" : "Não");			
					parametros.put(FILTRO_MES, mesSelecionado);

					// concatenarFiltro clears buf before each use; the SQL text it held is no
					// longer needed here.
					concatenarFiltro(buf, filiais, parametros, FILTRO_FILIAL);
					concatenarFiltro(buf, celula, parametros, FILTRO_CELULA_ESTOQUE);
					concatenarFiltro(buf, material, parametros, FILTRO_MATERIAL);
					concatenarFiltro(buf, tipoMaterial, parametros, FILTRO_TIPO_MATERIAL);

					gerador.executar(rs.getString("rel_xml"), modelo,
							parametros);
					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
			rs.close();
			Conexao.fecharStatement(st);

		} catch (Exception e) {
			// Any failure while building or previewing is shown to the user and printing is
			// enabled again.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			habilitaBotaoImprimir(true);
		}

		// Reached on every path after the wait cursor was set, including errors caught above.
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Preenche o saldo atual de estoque ou o valor unitário do material na linha;
	 * retorna true se o campo foi tratado aqui.
	 */
	private boolean adicionouQuantidadeValor(ResultSet rs, int i, ModeloGridTable modelo, Object[] linha) throws SQLException {

		// Returns true only for the two computed columns; for any other field it returns false so
		// the caller copies the raw column.
		if (campos[i].equalsIgnoreCase("totalEstoqueAtual")) {

			SaldoEstoqueBean bean = null;

			try {
				bean = (SaldoEstoqueBean)saldoEstoqueService
							.getSaldoAtualEstoqueMaterial(
							rs.getString("codigoFilial"),
							rs.getString("codigoMaterial"));

			} catch (Exception e1) {
				// A failed balance lookup is reported, but the row still gets a zero balance
				// below.
				ErrorLogger
						.mostraMensagem(
								Laboratorio.getInstancia(),
								"Não foi possível buscar o saldo de estoque. "
										+ e1.getMessage(), e1.getStackTrace());
			}

			// A missing bean gives 0.0, formatted as 0.00.
			Double estoque = bean != null ? bean.getSaldo().doubleValue() : 0.0;

			linha[modelo.findColumn(campos[i])] = Funcoes.formataDecimal("#,###0.00", estoque.doubleValue());
			return true;
		} else if (campos[i]
				.equalsIgnoreCase("valorUnitarioMaterial")) {

			// A separate statement is used because running a new query on the statement behind
			// rsMaterial would close that result set in JDBC while the caller is still iterating
			// it.
			Statement st = Conexao.getStatement();
			ResultSet resultSet = null;
			try {
				resultSet = Conexao.executeQuery(st,
						" select mat_valorultcompra from material where fil_codigo = " + rs.getInt("codigoFilial") + " and mat_codigo = " + rs.getInt("codigoMaterial"));

				// A missing material row or a non-positive last purchase price both produce 0.00.
				if(resultSet != null && resultSet.next() && resultSet.getDouble("mat_valorultcompra") > 0){
					linha[modelo.findColumn(campos[i])] = Funcoes.formataDecimal("#,###0.00", resultSet.getDouble("mat_valorultcompra"));
				}else{
					linha[modelo.findColumn(campos[i])] = Funcoes.formataDecimal("#,###0.00", 0D);
				}
			}finally {
				if(resultSet != null){
					resultSet.close();
				}
			}
			st.close();
			return true;
		}
		return false;
	}

	/**
	 * Joins the selected codes with commas into a report parameter, e.g. {"1","3"} gives "1,3"; a
	 * null selection gives an empty string.
	 */
	public void concatenarFiltro(StringBuilder buf, String[] filtro,
			Map<String, Object> parametros, String descFiltro) {
		buf.delete(0, buf.length());
		if (filtro != null) {
			for (int i = 0; i < filtro.length; i++) {
				buf.append(filtro[i]);
				if (i < filtro.length - 1) {
					buf.append(",");
				}
			}
		}
		parametros.put(descFiltro, buf.toString());
	}

	/**
	 * Appends an IN clause only when filter is not null, e.g. inicio "and", coluna
	 * "mat.mat_codigo" and {"5","7"} give " and mat.mat_codigo in (5,7)".
	 */
	public void concatenaFiltroSql(StringBuilder buf, String inicio,
			String coluna, String[] filtro, boolean temAspas) {
		if (filtro != null) {
			buf.append(" ").append(inicio).append(" ").append(coluna)
					.append(" in (");
			for (int i = 0; i < filtro.length; i++) {

				// Inicio concatenação aspas
				if (temAspas) {
					buf.append("' ");
				}

				buf.append(filtro[i]);

				// Final de concatenação aspas
				if (temAspas) {
					buf.append("' ");
				}

				if (i < filtro.length - 1) {
					buf.append(",");
				}
			}
			buf.append(")");
		}
	}

	/**
	 * Método para preencher total de transferências por meses
	 * 
	 * @param modelo
	 * @param linha
	 * @param arrayMeses
	 * @param rsMaterial
	 */
	private void preencheTotais(ModeloGridTable modelo, Object[] linha, String[] arrayMeses, ResultSet rsMaterial) {

		StringBuilder buf = new StringBuilder();

		// Its own statement keeps rsMaterial open while the monthly sums run; it is closed in the
		// finally block.
		Statement st = Conexao.getStatement();

		int contador = 1;
		BigDecimal totalQuantidade = BigDecimal.ZERO;
		BigDecimal qtde = BigDecimal.ZERO;
		String mesano = "";
		int qtdeMes = arrayMeses.length;

		//Limitar o for 12 meses
		if (qtdeMes > 12){
			qtdeMes = 12;
		}

		try {
			for (int i = 0; i < qtdeMes; i++) {

				buf.delete(0, buf.length());
				buf.append("select ");
				buf.append("\tsum(b.trm_quantidade) as totalMes ");

				buf.append(" from transfestoque a ");
				buf.append("\tleft join transfestoquematerial b ON a.fil_codigo = b.fil_codigo AND a.tra_codigo = b.tra_codigo ");

				// Each sum is restricted to the filial and material of the current row, and also
				// to its destination cell when grouping.
				buf.append(" where a.fil_codigo = ").append(rsMaterial.getObject("codigoFilial"));
				buf.append("\t\t\tand b.mat_codigo = ").append(rsMaterial.getObject("codigoMaterial"));

				if (getFiltroCheck(FILTRO_AGRUPAR)){
					buf.append("\t\t\tand a.cel_coddestino = ").append(rsMaterial.getObject("codigoCelulaDestino"));
				}

				// Half-open month range: from the month start up to, but not including, the same
				// day one month later.
				buf.append("\t\t\tand a.tra_datahora >= cast('" + arrayMeses[i] + "' as date)");
				buf.append("\t\t\tand a.tra_datahora < (cast('" + arrayMeses[i] + "' as date) + interval '1 month')");

				buf.append(" and b.trm_datacancelamento IS NULL ");
				buf.append(" and a.tra_datacancelamento IS NULL ");

				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				// sum over no matching rows returns null, which is stored as zero so the month
				// still counts toward the average.
				if(rs.next()){
					for (int j = 0; j < campos_totais.length; j++) {
						if(campos_totais[j].equals("totalMes" + contador)){
							qtde = (rs.getBigDecimal("totalMes") != null ? rs.getBigDecimal("totalMes") : BigDecimal.ZERO);
							linha[modelo.findColumn(campos_totais[j])] = qtde;
							totalQuantidade = totalQuantidade.add(qtde); 
						}
					}
				}
				contador++;
			}

			// contador grows once per month, so after a normal loop this holds and the average
			// divides by the number of months; an SQL error jumps to the catch and leaves the
			// placeholder 0.
			if((contador - 1) == qtdeMes){

				//Aplicar arredondamento de acordo com parâmetros gerais
				totalQuantidade = totalQuantidade.divide(new BigDecimal( "" + (contador -1) ), 4, ParametrosGerais.getArredondamentoPrecoExame());
				linha[modelo.findColumn("mediaQtdeTransferencia")] = totalQuantidade;
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}
	}
}
