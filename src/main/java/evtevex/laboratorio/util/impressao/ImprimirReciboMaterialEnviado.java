/*
 * Builds the data for a receipt listing the material sent in one shipment and prints it through a
 * report template. imprimir gets a statement from Conexao and passes it to geraModeloDados. That
 * method runs one grouped query over the shipment's identified items and copies each result row
 * into a ModeloGridTable whose columns are Impressao.CAMPOS_RECIBO_MATERIAL_ENVIADO. When rows
 * exist, imprimir picks a layout code, loads that layout's receipt template and hands the template
 * and the data to Gerador for preview. When the query yields no rows, no layout is read and
 * nothing is printed.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds only static methods, and imprimir is the only public one.
 */
public class ImprimirReciboMaterialEnviado {

    /**
     * Reads one shipment, chosen by branch code and shipment code, from the connection behind st
     * and returns a model with one line per result row. The prepared statement is closed in the
     * finally block even if binding, the query or row copying throws. The SQLException then
     * reaches the caller.
     */
    private static ModeloGridTable geraModeloDados(String filial, String codigoEnvio, Statement st) throws SQLException {
        ModeloGridTable modeloDados = new ModeloGridTable(Impressao.CAMPOS_RECIBO_MATERIAL_ENVIADO);
        ResultSet rs;

        StringBuilder buf = new StringBuilder();
        // Every column alias below is also the name the row loop looks up with rs.getObject, so
        // each entry in Impressao.CAMPOS_RECIBO_MATERIAL_ENVIADO that the model finds must match
        // one of these labels. If an alias is renamed, that lookup fails with an SQLException.
        buf.append(" select a.con_codigo as codigoConvenio, e.con_fantasia as fantasiaConvenio, e.con_razao as razaoSocialConvenio, ");
        buf.append(" e.con_endereco as enderecoConvenio, e.con_numeroendereco as numeroEnderecoConvenio, e.con_tipologradouroendereco as tipoLogradouroConvenio, e.con_complemento as complementoConvenio, e.con_cep as cepConvenio, ");
        buf.append(" e.con_fone as foneConvenio, e.con_email1 as email1Convenio, e.con_email2 as email2Convenio, e.con_site as siteConvenio, ");
        buf.append(" a.pac_codigo as codigoPaciente, d.pac_nome as nomePaciente, d.pac_razaosocial as SocialPaciente, ");
        buf.append(" d.pac_endereco as enderecoPaciente, d.pac_numeroendereco as numeroEnderecoPaciente, d.pac_tipologradouroendereco as tipoLogradouroPaciente, d.pac_complemento as complementoPaciente, d.pac_cep as cepPaciente, ");
        buf.append(" d.pac_fone as fonePaciente, d.pac_email as emailPaciente, d.pac_razaosocial as razaoSocialPaciente, ");
        buf.append(" b.cel_codigo as codigoCelulaEstoqueOrigem, b.cel_descricao as descricaoCelulaEstoqueOrigem, ");
        // COUNT(1) counts the identified items that fall into each group, so one row stands for
        // one material, send date and sender, with its quantity. Every other selected column has
        // to appear in the group by below. The shipment keeps no invoice, so numeroNotaFiscal comes back empty.
        buf.append(" c.cel_codigo as codigoCelulaEstoqueDestino, c.cel_descricao as descricaoCelulaEstoqueDestino, COUNT(1) as quantidadeMaterialEnviado, null as numeroNotaFiscal, ");
        buf.append(" cidconvenio.cid_codigo as codigoCidadeConvenio, cidconvenio.cid_nome as nomeCidadeConvenio, cidconvenio.cid_uf as ufCidadeConvenio, ");
        buf.append(" cidpaciente.cid_codigo as codigoCidadePaciente, cidpaciente.cid_nome as nomeCidadePaciente, cidpaciente.cid_uf as ufCidadePaciente, ");
        buf.append(" baiconvenio.bai_codigo as codigoBairroConvenio, baiconvenio.bai_descricao as descricaoBairroConvenio, ");
        buf.append(" baipaciente.bai_codigo as codigoBairroPaciente, baipaciente.bai_descricao as descricaoBairroPaciente, ");
        buf.append(" ma.mat_codigo as codigoMaterial, ma.mat_descricao as descricaoMaterial, ma.mat_marca as marcaMaterial, ma.mat_modelo as modeloMaterial, ");
        buf.append(" ma.unm_codigo as codigoUnidadeMedida, u.unm_descricao as descricaoUnidadeMedida, ");
        buf.append(" ma.tpm_codigo as codigoTipoMaterial, t.tpm_descricao as descricaoTipoMaterial, ");
        buf.append(" ma.usr_codigo as codigoUsuarioResponsavelMaterial, usrmat.usr_nome as nomeUsuarioResponsavelMaterial, ");
        buf.append(" mi.mid_dataenvio as dataEnvioMaterialEnviado, ");
        buf.append(" mi.usr_codenvio as codigoUsuarioMaterialEnviado, usr.usr_nome as nomeUsuarioEnvioMaterialEnviado, ");
        buf.append(" a.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial,");
        buf.append(" cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial,");
        buf.append(" baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial ");
        buf.append(" from materialenviado a ");
        // These inner joins require identified items, their material and both the origin and
        // destination stock cells, so a shipment with no identified items yields no rows at all.
        buf.append(" join materialidentificado mi on a.fil_codigo = mi.fil_codigo and a.men_codigo = mi.men_codigo ");
        buf.append(" join material ma on mi.fil_codigo = ma.fil_codigo and mi.mat_codigo = ma.mat_codigo ");
        buf.append(" join celulaestoque b on a.fil_codigo = b.fil_codigo and a.cel_codorigem = b.cel_codigo ");
        buf.append(" join celulaestoque c on a.fil_codigo = c.fil_codigo and a.cel_coddestino = c.cel_codigo ");
        // Patient, agreement and every other lookup from here on is a left join, so a shipment
        // without a patient or an agreement still yields rows, with null in those columns.
        buf.append(" left join paciente d on a.fil_codigo = d.fil_codigo and a.pac_codigo = d.pac_codigo ");
        buf.append(" left join convenios e on a.fil_codigo = e.fil_codigo and a.con_codigo = e.con_codigo ");
        buf.append(" left join unidademedida u on ma.fil_codigo = u.fil_codigo and ma.unm_codigo = u.unm_codigo ");
        buf.append(" left join tipomaterial t on ma.fil_codigo = t.fil_codigo and ma.tpm_codigo = t.tpm_codigo ");
        // Users are matched by user code alone, with no branch condition, unlike the other lookup
        // tables.
        buf.append(" left join usuario usr on mi.usr_codenvio = usr.usr_codigo ");
        buf.append(" left join usuario usrmat on ma.usr_codigo = usrmat.usr_codigo ");
        buf.append(" left join cidades cidconvenio on a.fil_codigo = cidconvenio.fil_codigo and e.cid_codigo = cidconvenio.cid_codigo ");
        buf.append(" left join cidades cidpaciente on a.fil_codigo = cidpaciente.fil_codigo and d.cid_codigo = cidpaciente.cid_codigo ");
        buf.append(" left join bairro baiconvenio on a.fil_codigo = baiconvenio.fil_codigo and e.bai_codigo = baiconvenio.bai_codigo ");
        buf.append(" left join bairro baipaciente on a.fil_codigo = baipaciente.fil_codigo and d.bai_codigo = baipaciente.bai_codigo ");
        buf.append(" left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
        buf.append(" left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
        buf.append(" left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
        // Both parameters are bound as strings below, branch first and shipment code second.
        buf.append(" where a.fil_codigo = ? ");
        buf.append("   and a.men_codigo = ? ");
        // This list mirrors every non-aggregate selected column. A column added to the select must
        // also be added here, or the database rejects the query.
        buf.append(" group by a.con_codigo, e.con_fantasia, e.con_razao, e.con_endereco, e.con_numeroendereco, e.con_tipologradouroendereco, e.con_complemento, ");
        buf.append("          e.con_cep, e.con_fone, e.con_email1, e.con_email2, e.con_site, a.pac_codigo, ");
        buf.append("          d.pac_nome, d.pac_razaosocial, d.pac_endereco, d.pac_numeroendereco, d.pac_tipologradouroendereco, d.pac_complemento, d.pac_cep, ");
        buf.append("          d.pac_fone, d.pac_email, d.pac_razaosocial, b.cel_codigo, b.cel_descricao, ");
        buf.append("          c.cel_codigo, c.cel_descricao, cidconvenio.cid_codigo, cidconvenio.cid_nome, ");
        buf.append("          cidconvenio.cid_uf, cidpaciente.cid_codigo, cidpaciente.cid_nome, cidpaciente.cid_uf, ");
        buf.append("          baiconvenio.bai_codigo, baiconvenio.bai_descricao, baipaciente.bai_codigo, baipaciente.bai_descricao, ");
        buf.append("          ma.mat_codigo, ma.mat_descricao, ma.mat_marca, ma.mat_modelo, ma.unm_codigo, u.unm_descricao, ma.tpm_codigo, ");
        buf.append("          t.tpm_descricao, ma.usr_codigo, usrmat.usr_nome, mi.mid_dataenvio, mi.usr_codenvio, usr.usr_nome, ");
        buf.append("          a.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, ");
        buf.append("          filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, cidfilial.cid_codigo, cidfilial.cid_nome, ");
        buf.append("          cidfilial.cid_uf, baifilial.bai_codigo, baifilial.bai_descricao ");
        buf.append(" order by b.cel_codigo ");
        PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
        try {
            ps.setString(1, filial);
            ps.setString(2, codigoEnvio);
            rs = ps.executeQuery();

            // Each result row becomes one model line, in the order the query returned.
            while (rs.next()) {
                // The array has one slot per receipt field. A field that findColumn cannot place
                // (pos is -1) is skipped, and its slot in the line stays null.
                Object[] linha = new Object[Impressao.CAMPOS_RECIBO_MATERIAL_ENVIADO.length];
                for (String campo : Impressao.CAMPOS_RECIBO_MATERIAL_ENVIADO) {
                    int pos = modeloDados.findColumn(campo);
                    if (pos > -1) {
                        // pos is used as an index into both the line and the field array, which
                        // assumes the model's columns follow the order of the array it was built
                        // from. For example, a field at index 3 in CAMPOS is expected at model
                        // column 3.
                        if (Impressao.CAMPOS_RECIBO_MATERIAL_ENVIADO[pos].equalsIgnoreCase("tipoLogradouroPaciente") || Impressao.CAMPOS_RECIBO_MATERIAL_ENVIADO[pos].equalsIgnoreCase("tipoLogradouroConvenio")) {
                            // The two street-type fields hold a stored code, which is replaced by
                            // the text returned from Tipos.tipoLogradouroDescricao. All other
                            // fields keep the JDBC value as read.
                            linha[pos] = Tipos.tipoLogradouroDescricao(rs.getString(campo));
                        } else {
                            linha[pos] = rs.getObject(campo);
                        }
                    }
                }
                modeloDados.addLine(linha);
            }
        } finally {
            ps.close();
        }
        return modeloDados;
    }

    /**
     * Prints the receipt for shipment codigoEnvio of branch filial. codigoConvenio only decides
     * whether an agreement-specific layout replaces the general one.
     */
    public static void imprimir(String filial, String codigoEnvio, String codigoConvenio) throws SQLException {
        Statement st = Conexao.getStatement();
        // Uses the same statement's connection that is later used for the layout queries.
        ModeloGridTable modeloDados = geraModeloDados(filial, codigoEnvio, st);

        // All layout lookup and printing happens inside this check, so an empty shipment produces
        // neither output nor an error message.
        if (modeloDados.getRowCount() > 0) {
            StringBuilder str = new StringBuilder();
            Gerador gerador;
            String codigoLayout;

            // The general layout code is the default. It is kept when the agreement branch below
            // is skipped or finds nothing usable.
            codigoLayout = String.valueOf(ParametrosGerais.getLayCodigo());
            // layout do convenio substitui o layout geral, quando houver
            if (!(Variaveis.tipoFilialPadrao.equals("A")) && Funcoes.isNumeric(codigoConvenio)) {
                str.append("select lay_codigo from convenios where fil_codigo = ?");
                str.append(" and con_codigo = ?");
                ResultSet res = null;
                PreparedStatement psConvenio = st.getConnection().prepareStatement(str.toString());
                try {
                    psConvenio.setString(1, filial);
                    psConvenio.setString(2, codigoConvenio);
                    res = psConvenio.executeQuery();
                    // The default is replaced only when the agreement row exists and its
                    // lay_codigo is not null. A missing agreement therefore falls back to the
                    // general layout rather than failing.
                    if (res.next()) {
                        if (res.getString("lay_codigo") != null) {
                            codigoLayout = res.getString("lay_codigo");
                        }
                    }
                } finally {
                    // res stays null if executeQuery threw, so it is closed only when it was
                    // opened.
                    if (res != null) {
                        res.close();
                    }
                    psConvenio.close();
                }
            }

            StringBuffer buf = new StringBuffer("");
            // The receipt template is read from the layout row matching the branch and the chosen
            // layout code.
            buf.append("select lay_recibocaixa, lay_tiporecibocaixa from layout where fil_codigo = ?");
            buf.append(" and lay_codigo = ?");
            PreparedStatement psLayout = st.getConnection().prepareStatement(buf.toString());
            psLayout.setString(1, filial);
            psLayout.setString(2, codigoLayout);
            ResultSet rsLayout = psLayout.executeQuery();
            // The printer name comes from a local setting and is passed through
            // Impressao.comparaNomeImpressoraReduzido before it is given to the generator.
            String impressora = ParametrosLocais.getParametro("impressoraRelatorio");

            // Printing requires a layout row whose lay_recibocaixa text is not empty. A missing
            // row and an empty template both lead to the same error message.
            if (rsLayout.next() && !(Funcoes.textoVazio(rsLayout.getString("lay_recibocaixa")))) {
                // The generator is built with the exam-price decimal places and rounding from the
                // general parameters.
                gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(impressora));
                // Preview is always switched on, so the receipt is shown before it is printed.
                gerador.setPreVisualizar(true);
                // The stored template text and the filled model are handed to the generator
                // together.
                gerador.executar(rsLayout.getString("lay_recibocaixa"), modeloDados);
            } else {
                Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
            }

            // The layout result set, its statement and the shared statement are closed only after
            // generation or the error message.
            if (rsLayout != null) {
                rsLayout.close();
            }
            psLayout.close();
            st.close();
        }
    }

}
