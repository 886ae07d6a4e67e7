/*
 * Holds reusable SQL fragments that add branch data to report queries. SELECT_FILIAL lists fifteen
 * aliased columns, JOIN_FILIAL brings in the branch with its city and neighborhood, and
 * GROUP_BY_FILIAL repeats the same fifteen expressions without aliases. MAPA_SELECT_FILIAL maps
 * each alias back to its expression. The fragments are meant to be pasted into a larger query, so
 * each ends in a space and none carries the select, from or group by keyword.
 */
package evtevex.laboratorio.relatorios.util;

import java.util.HashMap;

public class Constantes {
	/**
	 * These are the same fifteen alias names that SELECT_FILIAL produces and MAPA_SELECT_FILIAL
	 * uses as keys, so adding a column means updating the array, the select, the group by and the
	 * map together.
	 */
	public static final String[] CAMPOS_FILIAL = {
		"codigoFilial", "descricaoFilial", "cnpjFilial", "enderecoFilial", "complementoFilial", "cepFilial", "CNESFilial", "foneFilial", 
		"faxFilial", "razaoSocialFilial", "codigoCidadeFilial", "descricaoCidadeFilial", "estadoCidadeFilial", "codigoBairroFilial", 
		"descricaoBairroFilial"
	};
	public static final String SELECT_FILIAL = 
		"filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, " + 
		"filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, " +
		"filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, " + 
		"cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial," + 
		"bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ";
	/**
	 * Expects the host query's main table to be aliased a and to have a fil_codigo column. The
	 * left joins keep the row when the branch, city or neighborhood is missing, leaving those
	 * columns null. City and neighborhood are matched on the branch code as well as on their own
	 * code.
	 */
	public static final String JOIN_FILIAL = 
		"left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo " + 
		"left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " + 
		"left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ";
	/**
	 * Lists the same fifteen expressions as SELECT_FILIAL, without aliases, for host queries that
	 * group rows.
	 */
	public static final String GROUP_BY_FILIAL = 
		"filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, " +
		"filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, " +
		"bairrofilial.bai_codigo, bairrofilial.bai_descricao ";
	
	/**
	 * Turns an alias back into its column expression, for example descricaoFilial into
	 * filial.fil_descricao. The static block below fills it once, when the class loads.
	 */
	public static final HashMap<String, String> MAPA_SELECT_FILIAL = new HashMap<String, String>();
	static {
		MAPA_SELECT_FILIAL.put("codigoFilial", "filial.fil_codigo");
		MAPA_SELECT_FILIAL.put("descricaoFilial", "filial.fil_descricao");
		MAPA_SELECT_FILIAL.put("cnpjFilial", "filial.fil_cnpj");
		MAPA_SELECT_FILIAL.put("enderecoFilial", "filial.fil_endereco");
		MAPA_SELECT_FILIAL.put("complementoFilial", "filial.fil_complemento");
		MAPA_SELECT_FILIAL.put("cepFilial", "filial.fil_cep");
		MAPA_SELECT_FILIAL.put("foneFilial", "filial.fil_fone");
		MAPA_SELECT_FILIAL.put("faxFilial", "filial.fil_fax");
		MAPA_SELECT_FILIAL.put("razaoSocialFilial", "filial.fil_razaosocial");
		MAPA_SELECT_FILIAL.put("CNESFilial", "filial.fil_cnes");
		MAPA_SELECT_FILIAL.put("codigoCidadeFilial", "cidadefilial.cid_codigo");
		MAPA_SELECT_FILIAL.put("descricaoCidadeFilial", "cidadefilial.cid_nome");
		MAPA_SELECT_FILIAL.put("estadoCidadeFilial", "cidadefilial.cid_uf");
		MAPA_SELECT_FILIAL.put("codigoBairroFilial", "bairrofilial.bai_codigo");
		MAPA_SELECT_FILIAL.put("descricaoBairroFilial", "bairrofilial.bai_descricao");
	}
}
