/*
 * Builds and runs the SQL for the detailed stock-transfer report and reads the stored report
 * layout. Callers first set the filter arrays and date strings through the setters. recuperarDados
 * then assembles the select, from, where, group by and order by parts from the private builders,
 * each reading those fields at call time. Filter codes are parsed as numbers before they go into
 * in-lists. An absent filter adds no condition, except the filial, which falls back to
 * Variaveis.filialPadrao.
 */
package evtevex.laboratorio.relatorios.estoque.almoxarifado.relatoriotransferenciaestoquesdetalhado;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class RelatorioTransferenciaEstoqueDetalhadoDao {

	private String[] filiaisSelecionadas;
	private String[] celulasOrigemSelecionadas;
	private String[] celulasDestinoSelecionadas;
	private String[] materiaisSelecionados;
	private String[] tiposMateriaisSelecionados;

	private String dataInicialInformada;
	private String dataFinalInformada;

	/**
	 * Returns the rel_xml of the first relatoriosistema row whose rel_codigo equals the given
	 * code, or an empty string when no row matches.
	 */
	public String getLayoutRelatorio(long codigoModuloAcesso) throws SQLException {
		String layout = "";
		StringBuilder builder = new StringBuilder();
		builder.append("select rel_xml from relatoriosistema where rel_codigo = ");
		builder.append(codigoModuloAcesso);
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), builder.toString());
		if (rs.next()) {
			layout = rs.getString("rel_xml");
		}
		return layout;
	}

	/**
	 * Each call rebuilds the SQL from the current fields, so setters called between calls change
	 * the next result.
	 */
	public ResultSet recuperarDados() throws SQLException {
		return Conexao.executeQuery(Conexao.getStatement(), getSqlRelatorio());
	}

	private String getSqlRelatorio() {
		StringBuilder sqlRelatorio = new StringBuilder();
		sqlRelatorio.append(getSqlSelect());
		sqlRelatorio.append(getSqlFrom());
		sqlRelatorio.append(getSqlWhere());
		sqlRelatorio.append(getSqlGroupBy());
		sqlRelatorio.append(getSqlOrderBy());
		return sqlRelatorio.toString();
	}

	/**
	 * Every column selected here also appears in getSqlGroupBy. Adding or removing one needs the
	 * same change there, or the database rejects the grouped query.
	 */
	private String getSqlSelect() {
		StringBuilder sqlSelect = new StringBuilder("select ");
		sqlSelect.append("a.tra_codigo as codigoTransferencia, ");
		sqlSelect.append("a.tra_datahora as dataHoraTransferencia, ");
		sqlSelect.append("a.usr_codigo as codigoUsuarioTransferencia, ");
		sqlSelect.append("a.cel_codorigem as codigoCelulaOrigem, ");
		sqlSelect.append("a.cel_coddestino as codigoCelulaDestino, ");
		sqlSelect.append("trm.trm_quantidade as quantidadeTransferencia, ");
		sqlSelect.append("celorigem.cel_descricao as descricaoCelulaOrigem, ");
		sqlSelect.append("celorigem.cel_inativa as inativaCelulaOrigem, ");
		sqlSelect.append("celorigem.cel_baixarautomatico as baixaAutomaticaCelulaOrigem, ");
		sqlSelect.append("celdestino.cel_descricao as descricaoCelulaDestino, ");
		sqlSelect.append("celdestino.cel_inativa as inativaCelulaDestino, ");
		sqlSelect.append("celdestino.cel_baixarautomatico as baixaAutomaticaCelulaDestino, ");
		sqlSelect.append("mat.mat_codigo as codigoMaterial, ");
		sqlSelect.append("mat.mat_descricao as descricaoMaterial, ");
		sqlSelect.append("mat.mat_inativo as inativoMaterial, ");
		sqlSelect.append("mat.mat_observacao as observacaoMaterial, ");
		sqlSelect.append("tpm.tpm_codigo as codigoTipoMaterial, ");
		sqlSelect.append("tpm.tpm_descricao as descricaoTipoMaterial, ");
		sqlSelect.append("unm.unm_codigo as codigoUnidadeMedida, ");
		sqlSelect.append("unm.unm_descricao as descricaoUnidadeMedida, ");
		sqlSelect.append("mat.mat_valorultcompra as valorUltimaCompraMaterial, ");
		sqlSelect.append("mat.mat_dataultcompra as dataUltimaCompraMaterial, ");
		sqlSelect.append("saldoest.sde_totalpeps as totalpeps, ");
		sqlSelect.append("saldoest.sde_totalueps as totalueps, ");
		sqlSelect.append("saldoest.sde_totalcmc as totalcmc, ");
		sqlSelect.append("filial.fil_codigo as codigoFilial, ");
		sqlSelect.append("filial.fil_descricao as descricaoFilial, ");
		sqlSelect.append("filial.fil_cnpj as cnpjFilial, ");
		sqlSelect.append("filial.fil_endereco as enderecoFilial, ");
		sqlSelect.append("filial.fil_complemento as complementoFilial, ");
		sqlSelect.append("filial.fil_cep as cepFilial, ");
		sqlSelect.append("filial.fil_fone as foneFilial, ");
		sqlSelect.append("filial.fil_fax as faxFilial, ");
		sqlSelect.append("filial.fil_razaosocial as razaoSocialFilial, ");
		sqlSelect.append("filial.fil_cnes as CNESFilial, ");
		sqlSelect.append("cidadefilial.cid_codigo as codigoCidadeFilial, ");
		sqlSelect.append("cidadefilial.cid_nome as descricaoCidadeFilial, ");
		sqlSelect.append("cidadefilial.cid_uf as estadoCidadeFilial, ");
		sqlSelect.append("bairrofilial.bai_codigo as codigoBairroFilial, ");
		sqlSelect.append("bairrofilial.bai_descricao as descricaoBairroFilial, ");
		sqlSelect.append("matlotelctoest.mll_quantidade as quantidadeTransferenciaLote, ");
		sqlSelect.append("matlotelctoest.mll_codigo as codigoLote, ");
		sqlSelect.append("matlote.mll_lote as numeroLote, ");
		sqlSelect.append("matlote.mll_datalote as dataLote, ");
		sqlSelect.append("matlote.mll_validadelote as validadeLote ");
		return sqlSelect.toString();
	}

	/**
	 * All joins are left joins from transfestoque, so a transfer yields rows even without material
	 * or lot rows; the where clause then decides which of those rows remain.
	 */
	private String getSqlFrom() {
		StringBuilder sqlFrom = new StringBuilder(" from ");
		sqlFrom.append("transfestoque a ");
		sqlFrom.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
		sqlFrom.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
		sqlFrom.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
		sqlFrom.append("left join transfestoquematerial trm on a.fil_codigo = trm.fil_codigo and a.tra_codigo = trm.tra_codigo ");
		sqlFrom.append("left join celulaestoque celorigem on a.fil_codigo = celorigem.fil_codigo and a.cel_codorigem = celorigem.cel_codigo ");
		sqlFrom.append("left join celulaestoque celdestino on a.fil_codigo = celdestino.fil_codigo and a.cel_coddestino = celdestino.cel_codigo ");
		sqlFrom.append("left join material mat on trm.fil_codigo = mat.fil_codigo and trm.mat_codigo = mat.mat_codigo ");
		sqlFrom.append("left join tipomaterial tpm on mat.fil_codigo = tpm.fil_codigo and mat.tpm_codigo = tpm.tpm_codigo ");
		sqlFrom.append("left join unidademedida unm on mat.fil_codigo = unm.fil_codigo and mat.unm_codigo = unm.unm_codigo ");
		// Only the saldoestoque row with the latest sde_data for the material is joined. This
		// gives at most one balance per material, unless two rows share that date.
		sqlFrom.append("left join saldoestoque saldoest on ( mat.fil_codigo = saldoest.fil_codigo and mat.mat_codigo = saldoest.mat_codigo ) and ");
		sqlFrom.append("( saldoest.sde_data = ( select MAX(sde_data) from saldoestoque se where mat.fil_codigo = se.fil_codigo and mat.mat_codigo = se.mat_codigo )) ");
		sqlFrom.append("left join transfestoquelanctoestoque transfestlctoest on transfestlctoest.fil_codigo = a.fil_codigo and transfestlctoest.tra_codigo = a.tra_codigo ");
		sqlFrom.append("left join materiallotelanctoestoque matlotelctoest on matlotelctoest.fil_codigo = transfestlctoest.fil_codigo and matlotelctoest.lce_codigo = transfestlctoest.lce_codigo ");
		// A lot is matched by code and also by quantity, by the transfer's user and by the
		// transfer line's material. When any of these differs, the lot columns stay null.
		sqlFrom.append("left join materiallote matlote on matlote.fil_codigo = matlotelctoest.fil_codigo and matlote.mll_codigo = matlotelctoest.mll_codigo and matlote.mll_quantidade = matlotelctoest.mll_quantidade and matlote.usr_codigo = a.usr_codigo and matlote.mat_codigo = trm.mat_codigo ");
		return sqlFrom.toString();
	}

	private String getSqlWhere() {
		// The filial condition always comes first and never starts with "and", so every later
		// fragment can begin with "and".
		StringBuilder sqlWhere = new StringBuilder(" where ");
		sqlWhere.append(filialIn());
		sqlWhere.append(celulaOrigemIn());
		sqlWhere.append(celulaDestinoIn());
		sqlWhere.append(materialIn());
		sqlWhere.append(tipoMaterialIn());
		sqlWhere.append(dataBetween());
		// Cancelled transfer lines and cancelled transfers are excluded. A row with no transfer
		// line also passes the first test, because its cancel date is null.
		sqlWhere.append("and trm.trm_datacancelamento IS NULL ");
		sqlWhere.append("and a.tra_datacancelamento IS NULL ");
		// Drops rows that have neither a lot quantity nor a transfer-line quantity.
		sqlWhere.append("and (matlotelctoest.mll_quantidade is not null or trm.trm_quantidade is not null) ");
		// A row is kept either when it has no lot movement and no matched lot, or when it has a
		// lot movement whose lot was matched. A lot movement left without a matching lot is
		// dropped.
		sqlWhere.append("and ((matlotelctoest.mll_quantidade IS NULL AND matlote.mll_codigo IS NULL) OR (matlotelctoest.mll_quantidade IS NOT NULL AND matlote.mll_lote IS NOT NULL)) ");
		return sqlWhere.toString();
	}

	private String filialIn() {
		StringBuilder filialIn = new StringBuilder("filial.fil_codigo in(");
		// This also overwrites the field, so after the first query the default filial stays
		// selected until the setter is called again.
		if(filiaisSelecionadas == null || filiaisSelecionadas.length <= 0) {
			filiaisSelecionadas = new String[]{Variaveis.filialPadrao};
		}
		filialIn.append(getCondicoesIntegerIn(filiaisSelecionadas));
		return filialIn.toString();
	}

	private String celulaOrigemIn() {
		StringBuilder celulaOrigemIn = new StringBuilder();
		// No selection means no condition on the origin cell. The closing parenthesis comes from
		// getCondicoesIntegerIn.
		if(celulasOrigemSelecionadas != null && celulasOrigemSelecionadas.length > 0) {
			celulaOrigemIn.append("and a.cel_codorigem in (");
			celulaOrigemIn.append(getCondicoesIntegerIn(celulasOrigemSelecionadas));
		}
		return celulaOrigemIn.toString();
	}

	private String celulaDestinoIn() {
		StringBuilder celulaDestinoIn = new StringBuilder();
		if(celulasDestinoSelecionadas != null && celulasDestinoSelecionadas.length > 0) {
			celulaDestinoIn.append("and a.cel_coddestino in (");
			celulaDestinoIn.append(getCondicoesIntegerIn(celulasDestinoSelecionadas));
		}
		return celulaDestinoIn.toString();
	}

	private String materialIn() {
		StringBuilder materialIn = new StringBuilder();
		if(materiaisSelecionados != null && materiaisSelecionados.length > 0) {
			// Filters on the material joined through the transfer line, so rows without a line,
			// whose mat_codigo is null, are excluded whenever this is set.
			materialIn.append("and mat.mat_codigo in (");
			materialIn.append(getCondicoesIntegerIn(materiaisSelecionados));
		}
		return materialIn.toString();
	}

	private String tipoMaterialIn() {
		StringBuilder tipoMaterialIn = new StringBuilder();
		if(tiposMateriaisSelecionados != null && tiposMateriaisSelecionados.length > 0) {
			// Like the material filter, rows with a null tpm_codigo are excluded when any type is
			// selected.
			tipoMaterialIn.append("and tpm.tpm_codigo in (");
			tipoMaterialIn.append(getCondicoesIntegerIn(tiposMateriaisSelecionados));
		}
		return tipoMaterialIn.toString();
	}

	/**
	 * Each bound is added only when it is present and accepted by Funcoes.verificaData. Both
	 * bounds are inclusive on the calendar day, because the timestamp is truncated to minutes and
	 * cast to date, so any time on the final day still matches.
	 */
	private String dataBetween() {
		StringBuilder data = new StringBuilder();
		if(!Funcoes.textoVazio(dataInicialInformada) && Funcoes.verificaData(dataInicialInformada)) {
			data.append(" and cast(date_trunc('minute',a.tra_datahora) as date) >= '")
				.append(Funcoes.formataData("yyyy-MM-dd", dataInicialInformada))
				.append("'");
		}
		if(!Funcoes.textoVazio(dataFinalInformada) && Funcoes.verificaData(dataFinalInformada)) {
			data.append(" and cast(date_trunc('minute',a.tra_datahora) as date) <= '")
				.append(Funcoes.formataData("yyyy-MM-dd", dataFinalInformada))
				.append("'");
		}
		return data.toString();
	}

	/**
	 * Each entry is trimmed and parsed as a long, so non-numeric text throws NumberFormatException
	 * before any SQL runs. For example, {" 3", "7"} gives "3, 7)", while an empty array gives just
	 * ")", which is why callers check the length first.
	 */
	private String getCondicoesIntegerIn(String[] condicoesInteger) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < condicoesInteger.length; i++) {
			sb.append(Long.parseLong(condicoesInteger[i].trim()));
			if (i < condicoesInteger.length - 1) {
				sb.append(", ");
			}
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Lists exactly the selected columns, so identical rows produced by the joins collapse into
	 * one.
	 */
	private String getSqlGroupBy() {
		StringBuilder groupBy = new StringBuilder(" group by ");
		groupBy.append("a.tra_codigo, a.tra_datahora, a.usr_codigo, a.cel_codorigem, a.cel_coddestino, trm.trm_quantidade, celorigem.cel_descricao, ");
		groupBy.append("celorigem.cel_inativa, celorigem.cel_baixarautomatico, celdestino.cel_descricao, celdestino.cel_inativa, celdestino.cel_baixarautomatico, ");
		groupBy.append("mat.mat_codigo, mat.mat_descricao, mat.mat_inativo, mat.mat_observacao, tpm.tpm_codigo, tpm.tpm_descricao, unm.unm_codigo, ");
		groupBy.append("unm.unm_descricao, mat.mat_valorultcompra, mat.mat_dataultcompra, saldoest.sde_totalpeps, saldoest.sde_totalueps, saldoest.sde_totalcmc, ");
		groupBy.append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, ");
		groupBy.append("filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome,cidadefilial.cid_uf, ");
		groupBy.append("bairrofilial.bai_codigo, bairrofilial.bai_descricao, matlotelctoest.mll_quantidade, matlotelctoest.mll_codigo,matlote.mll_lote, ");
		groupBy.append("matlote.mll_datalote, matlote.mll_validadelote ");
		return groupBy.toString();
	}

	/**
	 * Rows come out by filial, then transfer code, then material code. Lots of the same material
	 * have no fixed order.
	 */
	private String getSqlOrderBy() {
		StringBuilder orderBy = new StringBuilder("order by ");
		orderBy.append("filial.fil_codigo, a.tra_codigo, mat.mat_codigo ");
		return orderBy.toString();
	}

	/**
	 * Stored as given, with no copy, and read only when the SQL is next built.
	 */
	public void setFiliaisSelecionadas(String[] filiaisSelecionadas) {
		this.filiaisSelecionadas = filiaisSelecionadas;
	}

	public void setCelulasOrigemSelecionadas(String[] celulasOrigemSelecionadas) {
		this.celulasOrigemSelecionadas = celulasOrigemSelecionadas;
	}

	public void setCelulasDestinoSelecionadas(String[] celulasDestinoSelecionadas) {
		this.celulasDestinoSelecionadas = celulasDestinoSelecionadas;
	}

	public void setMateriaisSelecionados(String[] materiaisSelecionados) {
		this.materiaisSelecionados = materiaisSelecionados;
	}

	public void setTiposMateriaisSelecionados(String[] tiposMateriaisSelecionados) {
		this.tiposMateriaisSelecionados = tiposMateriaisSelecionados;
	}

	public void setDataInicialInformada(String dataInicialInformada) {
		this.dataInicialInformada = dataInicialInformada;
	}

	public void setDataFinalInformada(String dataFinalInformada) {
		this.dataFinalInformada = dataFinalInformada;
	}
}
