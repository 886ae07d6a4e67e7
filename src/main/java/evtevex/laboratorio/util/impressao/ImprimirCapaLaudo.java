/*
 * Prints the cover sheet of a lab report for one requisition. The imprimir method loads the
 * requisition with its patient, doctor, insurer, destination, collection point and branch in one
 * joined query. It turns each column into a named value, mapping coded fields to descriptions and
 * filling three collection-date columns through the two helper queries on examerequisicao. It then
 * reads the cover template from the layout chosen for that branch, insurer and destination, and
 * sends the template and values as a Documento to the chosen printer or to the one named in the
 * local parameters. Every query binds its keys through setParametro.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.impressao.Documento;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

import org.postgresql.util.PGInterval;

/**
 * Has only static members; it keeps no state between calls, and each query gets its own statement
 * from Conexao.
 */
public class ImprimirCapaLaudo
{
   /**
    * Selector for getDataColetasMaxMin that picks max(exr_datamaterial), the latest collection
    * date; CAMPO_MENOR_DATA picks min, the earliest.
    */
   private static final int CAMPO_MAIOR_DATA = 1;
   private static final int CAMPO_MENOR_DATA = 2;

   /**
    * Looks up the requisition by branch and code, builds the value map and prints one cover page.
    * If no row matches, it prints nothing and shows no message. If the layout or its template is
    * missing, it shows an error message instead of printing.
    */
   public static void imprimir(String filial,
                               String requisicao,
                               String impressoraSelecionada) throws SQLException
   {
      // With no statement available the method returns silently, so the caller gets no print and
      // no error.
      Statement st = Conexao.getStatement();

      if(st==null)
         return;

      StringBuffer buf = new StringBuffer("");

      // The column aliases become the keys of the value map handed to the document. PostgreSQL
      // folds unquoted aliases to lower case, so the keys arrive as, for example, "nomepaciente".
      buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,");
      buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_obs as obsRequisicao, a.req_totpago as totalPagoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, a.req_total as totalRequisicao,");
      buf.append("a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, a.req_idade as idadeRequisicao, a.req_anomes as anoMesRequisicao,");
      buf.append("a.req_matricula as matriculaRequisicao, a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao, a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao,");
      buf.append("a.req_altura as alturaRequisicao, a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao, a.req_notacaixa as notaCaixaRequisicao, ");
      buf.append("a.req_vlrexames as valorExamesRequisicao, a.req_vlrmateriais as valorMateriaisRequisicao, a.req_guia as guiaRequisicao, ");
      buf.append("a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao, ");
      buf.append("a.sit_codigo as codigoSituacao, g.sit_descricao as descricaoSituacao,");
      buf.append("a.usr_codigo as codigoUsuario, h.usr_nome as nomeUsuario, ");
      buf.append("o.cid_codigo as codigoCidadePaciente, o.cid_nome as descricaoCidadePaciente, o.cid_uf as estadoCidadePaciente,");
      buf.append("t.bai_codigo as codigoBairroPaciente, t.bai_descricao as descricaoBairroPaciente,");
      buf.append("a.des_codigo as codigoDestino, e.des_descricao as descricaoDestino, e.des_endereco as enderecoDestino, e.des_complemento as complementoDestino,e.des_cep as cepDestino, e.des_fone as foneDestino,");
      buf.append("a.col_codigo as codigoColeta, f.col_descricao as descricaoColeta, f.col_endereco as enderecoColeta, f.col_complemento as complementoColeta, f.col_cep as cepColeta, f.col_fone as foneColeta,");
      buf.append("a.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial,");
      buf.append("cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial,");
      buf.append("baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial,");
      buf.append("d.med_conselho as conselhoMedico, d.med_crm as crmMedico, d.med_uf as estadoCrmMedico, d.med_nome as nomeMedico, d.med_abrev as tratamentoMedico, d.med_endereco as enderecoMedico, d.med_numeroendereco as numeroEnderecoMedico, d.med_tipologradouroendereco as tipoLogradouroMedico,  d.med_complemento as complementoMedico, d.med_cep as cepMedico, d.med_fone as foneMedico, d.med_celular as celularMedico, d.med_fax as faxMedico, d.med_email as emailMedico, d.med_site as siteMedico,");
      buf.append("c.con_codigo as codigoConvenio, c.con_fantasia as fantasiaConvenio, c.con_razao as razaoSocialConvenio, c.con_endereco as enderecoConvenio, c.con_numeroendereco as numeroEnderecoConvenio, c.con_tipologradouroendereco as tipoLogradouroConvenio,  c.con_complemento as complementoConvenio, c.con_cep as cepConvenio, c.con_fone as foneConvenio, c.con_email1 as email1Convenio, c.con_email2 as email2Convenio, c.con_site as siteConvenio,");
      buf.append("j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, j.pac_fatorrh as fatorRHPaciente, j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente,");
      buf.append("j.pac_profissao as profissaoPaciente, j.pac_rg as rgPaciente, j.pac_cpf as cpfPaciente, j.pac_estcivil as estadoCivilPaciente, j.pac_dum as dumPaciente, j.pac_fone as fonePaciente, j.pac_celular as celularPaciente, j.pac_fax as faxPaciente, j.pac_fonecomercial as foneComercialPaciente,");
      buf.append("j.pac_endereco as enderecoPaciente, j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_tipologradouroendereco as tipoLogradouroPaciente, j.pac_complemento as complementoPaciente, j.pac_cep as cepPaciente, j.pac_email as emailPaciente, j.pac_fonecontato as foneContatoPaciente, j.pac_nomecontato as contatoPaciente, ");
      // These null columns are placeholders: they exist only so the loop below meets them by name
      // and replaces them with the collection-date values from the helper queries.
      buf.append("j.pac_senhaweb as senhaWebPaciente, null as dataPrimeiraColetaExameRequisicao, null as dataUltimaColetaExameRequisicao, null as datasColetasExameRequisicao ");
      // age() yields a PostgreSQL interval between the requisition date and the birth date, which
      // the loop reads as a PGInterval and turns into text.
      buf.append(", age(a.req_data, j.pac_datanasc) as idadeRequisicaoPaciente ");
      buf.append(", a.req_periodogestacional as periodoGestacionalRequisicao ");
      buf.append("from requisicao a ");
      // All joins are left joins, so a requisition with a missing insurer, doctor, patient or
      // other record still returns a row, with nulls in those columns.
      buf.append("left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
      // The doctor matches on council, CRM and state, with the CRM compared case-insensitively, so
      // "ab123" and "AB123" are the same doctor.
      buf.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm) = upper(d.med_crm) and a.med_uf = d.med_uf ");
      buf.append("left join destino e on a.fil_codigo = e.fil_codigo and upper(a.des_codigo) = upper(e.des_codigo) ");
      buf.append("left join coletas f on a.fil_codigo = f.fil_codigo and upper(a.col_codigo) = upper(f.col_codigo) ");
      buf.append("left join situacao g on a.fil_codigo = g.fil_codigo and a.sit_codigo = g.sit_codigo ");
      buf.append("left join usuario h on upper(a.usr_codigo) = upper(h.usr_codigo) ");
      buf.append("left join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
      buf.append("left join cidades o on j.fil_codigo = o.fil_codigo and j.cid_codigo = o.cid_codigo ");
      buf.append("left join bairro t on j.fil_codigo = t.fil_codigo and j.bai_codigo = t.bai_codigo ");
      buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
      buf.append("left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
      buf.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
      // Deleted requisitions are excluded, so a deleted code behaves like an unknown one and
      // nothing is printed.
      buf.append("where a.fil_codigo = ? ");
         buf.append(" and a.req_codigo = ? ");
         buf.append(" and a.req_excluida = false ");

      HashMap<String, Object> hash = new HashMap<String, Object>();

      PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
      setParametro(ps, 1, filial);
      setParametro(ps, 2, requisicao);
      ResultSet rs = ps.executeQuery();
      new ModeloGridTable(Impressao.CAMPOS_LAUDO);

      // Only the first matching row is used.
      if (rs.next())
      {
         String codigoConvenio = rs.getString("codigoConvenio");
         String codigoDestino = rs.getString("codigoDestino");

         // equalsIgnoreCase is needed because getColumnName returns the lower-cased alias, such as
         // "sexopaciente", not the camel-case form written in the query.
         for(int i=1;i<=rs.getMetaData().getColumnCount(); i++)
         {
            String campo = rs.getMetaData().getColumnName(i);

            if(campo.equalsIgnoreCase("sexoPaciente"))
               hash.put(campo, Tipos.tipoSexo(rs.getString(campo)));
            else if (campo.equalsIgnoreCase("tipoLogradouroPaciente") || campo.equalsIgnoreCase("tipoLogradouroConvenio") || campo.equalsIgnoreCase("tipoLogradouroMedico"))
               hash.put(campo, Tipos.tipoLogradouroDescricao(rs.getString(campo)));
            else if (campo.equalsIgnoreCase("corPaciente"))
               hash.put(campo, Tipos.tipoCor(rs.getString(campo)));
            else if (campo.equalsIgnoreCase("estadoCivilPaciente"))
               hash.put(campo, Tipos.tipoEstadoCivil(rs.getString(campo)));
            else if (campo.equalsIgnoreCase("dataPrimeiraColetaExameRequisicao"))
               hash.put(campo, getDataColetasMaxMin(rs.getString("codigoFilial"), rs.getString("codigoRequisicao"), CAMPO_MENOR_DATA));
            else if (campo.equalsIgnoreCase("dataUltimaColetaExameRequisicao"))
               hash.put(campo, getDataColetasMaxMin(rs.getString("codigoFilial"), rs.getString("codigoRequisicao"), CAMPO_MAIOR_DATA));
            else if (campo.equalsIgnoreCase("datasColetasExameRequisicao"))
               hash.put(campo, getDataColetasLista(rs.getString("codigoFilial"), rs.getString("codigoRequisicao")));
            else if (campo.equalsIgnoreCase("idadeRequisicaoPaciente"))
               hash.put(campo, Funcoes.getIntervaloParaString((PGInterval) rs.getObject("idadeRequisicaoPaciente"), null));
            else
               hash.put(campo, rs.getObject(campo));
         }

         // The layout depends on the branch, insurer and destination, so these two codes are read
         // before the loop and passed on here.
         String codigoLayout = ExameUtil.getCodigoLayout(filial,
                                                         codigoConvenio,
                                                         codigoDestino);

         // The buffer is emptied and reused for the layout query; without the delete, the new text
         // would be appended to the requisition query.
         buf.delete(0, buf.length());
		buf.append("select ");
         buf.append("lay_capalaudo");
         buf.append(", lay_tipocapalaudo from layout where fil_codigo = ? ");
         buf.append(" and lay_codigo = ? ");

         PreparedStatement psLayout = st.getConnection().prepareStatement(buf.toString());
         setParametro(psLayout, 1, filial);
         setParametro(psLayout, 2, codigoLayout);
         ResultSet rsLayout = psLayout.executeQuery();

         // Both cases fall to the error message: no layout row, or a row whose lay_capalaudo
         // template is empty.
         if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString(1)))
         {
            // The cover is printed as a document with a single blank exam entry. The header/footer
            // template carries the layout, and the value map fills its fields.
            Documento doc = new Documento();
            doc.setSempreReposicionarEntrePaginas(true);
            doc.addResultados(null,new String[]{"<exame><versao></versao><tipo>resultado</tipo><versaoExameLabExterno></versaoExameLabExterno><versaoExame>0</versaoExame><alturaResultado>0</alturaResultado><alturaResultadoImpressao>0</alturaResultadoImpressao><resultado></resultado><parametros></parametros></exame>"});
            doc.setCabecalhoRodape(rsLayout.getString("lay_capalaudo"));
            doc.setDadosBanco(hash);

            // An explicitly chosen printer takes precedence. Otherwise the local parameter
            // "impressoraCapaLaudo" is resolved through Impressao.comparaNomeImpressoraReduzido.
            if (!Funcoes.textoVazio(impressoraSelecionada))
            {
               evtevex.laboratorio.impressao.Impressao imp = new evtevex.laboratorio.impressao.Impressao(impressoraSelecionada);
               imp.imprimir(doc);
            }
            else
            {
               evtevex.laboratorio.impressao.Impressao imp = new evtevex.laboratorio.impressao.Impressao(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraCapaLaudo")));
               imp.imprimir(doc);
            }
         }
         else
            Funcoes.mensagem(null, "Modelo de capa de laudo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);

         rsLayout.close();
         psLayout.close();
      }

      rs.close();
      ps.close();
      st.close();
   }

   /**
    * Binds each key as a string with Types.OTHER, leaving the PostgreSQL server to infer the
    * parameter's type from the column it is compared with.
    */
   private static void setParametro(PreparedStatement ps, int indice, String valor) throws SQLException
   {
      ps.setObject(indice, valor, Types.OTHER);
   }

   /**
    * Returns the earliest or latest collection date among the requisition's non-deleted exams, cut
    * to minute precision. It returns null when there are none or when the query fails, after
    * showing the error.
    */
   public static Date getDataColetasMaxMin(String filial, String codigoRequisicao, int campoRetorno)
   {
      StringBuilder buf = new StringBuilder();

      // Only the two class constants produce a select clause; the rest of the query is shared.
      if(campoRetorno==CAMPO_MAIOR_DATA)
         buf.append(" select max(exr_datamaterial) as result ");
      else if (campoRetorno==CAMPO_MENOR_DATA)
         buf.append(" select min(exr_datamaterial) as result ");

      buf.append("  from examerequisicao  ");
      buf.append(" where fil_codigo = ? ");
      buf.append("   and req_codigo = ? ");
      buf.append("   and not exr_excluido ");

      try
      {
         Statement st = Conexao.getStatement();
         PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
         setParametro(ps, 1, filial);
         setParametro(ps, 2, codigoRequisicao);
         ResultSet rs = ps.executeQuery();

         if(!rs.next())
            return null;

         // An aggregate over no rows still returns one row with a null result, so a requisition
         // without non-deleted exams ends here with null.
         if(Funcoes.textoVazio(rs.getString("result")))
            return null;

         // For example, a collection at 14:35:52 becomes the text "dd/MM/yyyy 14:35" and is
         // converted back to a Date, so the printed first and last dates match the minute-level
         // values in the list.
         return Funcoes.stringToDate(Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("result"))); // remove os segundos
      }
      catch (Exception e)
      {
         // The exception is shown through ErrorLogger rather than thrown, so printing continues
         // and the map receives null for this field.
         ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
         return null;
      }
   }

   /**
    * Builds a comma-separated, chronologically ordered text of the distinct collection date-times
    * for the requisition's non-deleted exams, each as "dd/MM/yyyy HH:mm".
    */
   public static String getDataColetasLista(String filial, String codigoRequisicao)
   {
      StringBuilder buf = new StringBuilder();

      // distinct applies to the full timestamp, so two collections in the same minute but with
      // different seconds both appear, giving the same text twice.
      buf.append(" select distinct exr_datamaterial as result ");
      buf.append(" from examerequisicao  ");
      buf.append(" where fil_codigo = ? ");
      buf.append("   and req_codigo = ? ");
      buf.append("   and not exr_excluido ");
      buf.append(" order by exr_datamaterial ");

      try
      {
         Statement st = Conexao.getStatement();
         PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
         setParametro(ps, 1, filial);
         setParametro(ps, 2, codigoRequisicao);
         ResultSet rs = ps.executeQuery();
         String retorno = "";

         // For two collections at 08:10 and 09:40, the result is "dd/MM/yyyy 08:10, dd/MM/yyyy
         // 09:40". The separator is added only once retorno is non-empty, so the first item gets
         // no leading comma.
         while (rs.next())
         {
            if(!Funcoes.textoVazio(retorno))
               retorno+=", ";

            retorno += Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp(1));
         }

         // With no exams the loop never runs and an empty string is returned, not null.
         return retorno;
      }
      catch (Exception e)
      {
         // On failure this returns null, unlike the empty string for a requisition with no
         // collections, so callers can tell the two apart.
         ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
         return null;
      }
   }
}
