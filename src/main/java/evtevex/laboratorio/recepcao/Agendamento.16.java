package evtevex.laboratorio.recepcao;
import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.util.Funcoes;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import javax.swing.JTable;

public class Agendamento extends FrmCadPadraoBean implements ActionListener, LabelDataAgendaListener, ComponentListener, AdjustmentListener, EstornoCaixaListener, CaixaListener {

    /**
     * OK/cancel dialog for the collection date and time. preencheHashDados builds report
     * parameters from agendaBean and the exam table's current selection.
     */
    class DialogDataHoraColeta extends AbstractDialogoOKCancelar {

        /**
         * This table is built over the outer form's modeloExameReq. Its row indexes and selection
         * refer to the same rows the form shows.
         */
        private JTable tableExameReq = new JTable(modeloExameReq);
        AgendamentoBean agendaBean = null;

        /*
         * Gathers request, destination, collection site, health unit, branch, doctor,
         * agreement, patient and selected exam data into a map of report parameters.
         */
        private HashMap<String, Object> preencheHashDados(int linha) throws SQLException {
            // The request, its destination, branch, doctor, agreement and patient are dereferenced
            // without null checks, so all must be set. Only the collection site is allowed to be
            // null. agendaBean must be assigned before this method is called.
            RequisicaoVO req = agendaBean.getRequisicao();
            // The exam row comes from the caller's index `linha`. The exam data further down comes
            // from the table's selected row. The material, situation, collection and delivery
            // fields describe row `linha`, while code, price, deadline and method describe the
            // selected row. `linha` must be a valid row of modeloExameReq, because this cast runs
            // before any check.
            ExameRequisicaoVO exameReq = (ExameRequisicaoVO) modeloExameReq.getValueAt(linha, 7);
            HashMap<String, Object> map = new HashMap<>();
            map.put("codigoRequisicao", req.getCodigo());
            map.put("dataRequisicao", req.getData());
            // The invoice and delivery dates reuse the request date. The matching hours further
            // down reuse the request hour.
            map.put("dataFaturaRequisicao", req.getData());
            // Urgent, pregnant and print-separately are always passed as false, whatever the
            // request holds.
            map.put("urgenteRequisicao", false);
            map.put("dataEntregaRequisicao", req.getData());
            map.put("dadosClinicosRequisicao", req.getDadosClinicos());
            map.put("obsRequisicao", req.getObservacao());
            map.put("totalPagoRequisicao", req.getTotalPago());
            map.put("horaEntregaRequisicao", req.getHora());
            // The total and the exam value both repeat the amount paid.
            map.put("totalRequisicao", req.getTotalPago());
            map.put("horaFaturaRequisicao", req.getHora());
            map.put("horaRequisicao", req.getHora());
            map.put("gestanteRequisicao", false);
            map.put("dumRequisicao", req.getDum());
            map.put("idadeRequisicao", req.getIdade());
            map.put("anomesRequisicao", req.getAnoMes());
            map.put("matriculaRequisicao", req.getMatricula());
            map.put("avisarPacienteRequisicao", req.getAvisarPaciente());
            map.put("imprimirSeparadoRequisicao", false);
            map.put("senhaWebRequisicao", req.getSenhaWeb());
            map.put("titularRequisicao", req.getPaciente().getNome());
            map.put("pesoRequisicao", req.getPeso());
            map.put("alturaRequisicao", req.getAltura());
            map.put("descontoRequisicao", req.getValorDesconto());
            map.put("valorDescontoRequisicao", req.getDesconto());
            map.put("valorExamesRequisicao", req.getTotalPago());
            map.put("valorMateriaisRequisicao", req.getValorMateriais());
            map.put("acrescimoRequisicao", req.getAcrescimo());
            map.put("valorAcrescimoRequisicao", req.getValorAcrescimo());
            map.put("codigoSituacao", req.getSituacao());
            map.put("descricaoSituacao", "");
            // codigoUsuario and codigoUsuarioLogado, and likewise nomeUsuario and
            // nomeUsuarioLogado, receive the same session values.
            map.put("codigoUsuario", Variaveis.login);
            map.put("nomeUsuario", Variaveis.nomeUsuario);
            // One Statement serves every query below. Under JDBC, running a new query on a
            // Statement closes its previous ResultSet, so each result must be read completely
            // before the next executeQuery call.
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();
            // When the destination code is filled but no row matches, no destination keys are put
            // at all. Only an empty code yields the empty-string defaults, so a report can see
            // absent keys. Collection site, health unit, doctor and agreement follow the same
            // rule. The branch and patient queries do not, because they always fill one branch or
            // the other.
            if (!Funcoes.textoVazio(req.getDestino().getCodigo())) {
                // The buffer is shared by all queries and must be cleared before each one is
                // built.
                buf.delete(0, buf.length());
                buf.append("select a.des_codigo, a.des_descricao, a.des_endereco, a.des_complemento, ");
                buf.append("a.des_cep, a.des_fone, a.cid_codigo, a.bai_codigo, b.cid_nome, b.cid_uf, ");
                buf.append("c.bai_codigo, c.bai_descricao from destino a ");
                buf.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");
                buf.append("left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo ");
                buf.append(" where a.fil_codigo = ");
                buf.append(req.getFilial().getCodigo());
                buf.append(" and upper(a.des_codigo) = upper('");
                // Doubling single quotes keeps a code containing an apostrophe inside the SQL
                // literal. For example, O'K becomes 'O''K'. The branch code is appended without
                // quotes, so it is numeric.
                buf.append(String.valueOf(req.getDestino().getCodigo()).replace("'", "''"));
                buf.append("')");
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // getInt returns 0 for a SQL NULL city code. The found branch stores Integer
                    // values for codes, while the default branch stores "", so consumers of these
                    // keys must accept either type.
                    map.put("codigoCidadeDestino", rs.getInt("cid_codigo"));
                    map.put("descricaoCidadeDestino", rs.getString("cid_nome"));
                    map.put("estadoCidadeDestino", rs.getString("cid_uf"));
                    map.put("codigoBairroDestino", rs.getString("bai_codigo"));
                    map.put("descricaoBairroDestino", rs.getString("bai_descricao"));
                    map.put("descricaoDestino", rs.getString("des_descricao"));
                    map.put("enderecoDestino", rs.getString("des_endereco"));
                    map.put("complementoDestino", rs.getString("des_complemento"));
                    map.put("cepDestino", rs.getString("des_cep"));
                    map.put("foneDestino", rs.getString("des_fone"));
                    // Matching uses upper() on both sides, so typed "abc" finds stored "ABC". The
                    // code placed in the map is the stored "ABC", not the typed value.
                    map.put("codigoDestino", rs.getString("des_codigo"));
                }
            } else {
                map.put("codigoDestino", "");
                map.put("codigoCidadeDestino", "");
                map.put("descricaoCidadeDestino", "");
                map.put("estadoCidadeDestino", "");
                map.put("codigoBairroDestino", "");
                map.put("descricaoBairroDestino", "");
                map.put("descricaoDestino", "");
                map.put("enderecoDestino", "");
                map.put("complementoDestino", "");
                map.put("cepDestino", "");
                map.put("foneDestino", "");
            }
            // The collection site is the only lookup that checks its object for null before
            // reading the code.
            if (req.getColeta() != null && !Funcoes.textoVazio(req.getColeta().getCodigo())) {
                buf.delete(0, buf.length());
                buf.append("select a.col_codigo, a.col_descricao, a.col_endereco, a.col_complemento, ");
                buf.append("a.col_cep, a.col_fone, a.cid_codigo, a.bai_codigo, b.cid_nome, b.cid_uf, ");
                buf.append("c.bai_codigo, c.bai_descricao from coletas a ");
                buf.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");
                buf.append("left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo ");
                buf.append(" where a.fil_codigo = ");
                buf.append(req.getFilial().getCodigo());
                buf.append(" and upper(a.col_codigo) = upper('");
                buf.append(String.valueOf(req.getColeta().getCodigo()).replace("'", "''"));
                buf.append("')");
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    map.put("codigoColeta", rs.getString("col_codigo"));
                    map.put("descricaoColeta", rs.getString("col_descricao"));
                    map.put("enderecoColeta", rs.getString("col_endereco"));
                    map.put("complementoColeta", rs.getString("col_complemento"));
                    map.put("cepColeta", rs.getString("col_cep"));
                    map.put("foneColeta", rs.getString("col_fone"));
                    map.put("codigoBairroColeta", rs.getString("bai_codigo"));
                    map.put("descricaoBairroColeta", rs.getString("bai_Descricao"));
                    map.put("codigoCidadeColeta", rs.getInt("cid_codigo"));
                    map.put("descricaoCidadeColeta", rs.getString("cid_nome"));
                    map.put("estadoCidadeColeta", rs.getString("cid_uf"));
                }
            } else {
                map.put("codigoColeta", "");
                map.put("descricaoColeta", "");
                map.put("enderecoColeta", "");
                map.put("complementoColeta", "");
                map.put("cepColeta", "");
                map.put("foneColeta", "");
                map.put("codigoBairroColeta", "");
                map.put("descricaoBairroColeta", "");
                map.put("codigoCidadeColeta", "");
                map.put("descricaoCidadeColeta", "");
                map.put("estadoCidadeColeta", "");
            }
            // The health unit is identified by a code held directly on the request, not by a
            // nested object.
            if (!Funcoes.textoVazio(req.getCodigoUnidadeSaude())) {
                buf.delete(0, buf.length());
                buf.append("select a.uns_codigo, a.uns_descricao, a.uns_endereco, a.uns_complemento, ");
                buf.append("a.uns_cep, a.uns_fone, a.cid_codigo, a.bai_codigo, b.cid_nome, b.cid_uf, ");
                buf.append("c.bai_codigo, c.bai_descricao from unidadesaude a ");
                buf.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");
                buf.append("left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo ");
                buf.append(" where a.fil_codigo = ");
                buf.append(req.getFilial().getCodigo());
                buf.append(" and upper(a.uns_codigo) = upper('");
                buf.append(String.valueOf(req.getCodigoUnidadeSaude()).replace("'", "''"));
                buf.append("')");
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    map.put("codigoUnidadeSaude", rs.getString("uns_codigo"));
                    map.put("descricaoUnidadeSaude", rs.getString("uns_descricao"));
                    map.put("enderecoUnidadeSaude", rs.getString("uns_endereco"));
                    map.put("complementoUnidadeSaude", rs.getString("uns_complemento"));
                    map.put("cepUnidadeSaude", rs.getString("uns_cep"));
                    map.put("foneUnidadeSaude", rs.getString("uns_fone"));
                    map.put("codigoBairroUnidadeSaude", rs.getString("bai_codigo"));
                    map.put("descricaoBairroUnidadeSaude", rs.getString("bai_Descricao"));
                    map.put("codigoCidadeUnidadeSaude", rs.getInt("cid_codigo"));
                    map.put("descricaoCidadeUnidadeSaude", rs.getString("cid_nome"));
                    map.put("estadoCidadeUnidadeSaude", rs.getString("cid_uf"));
                }
            } else {
                map.put("codigoUnidadeSaude", "");
                map.put("descricaoUnidadeSaude", "");
                map.put("enderecoUnidadeSaude", "");
                map.put("complementoUnidadeSaude", "");
                map.put("cepUnidadeSaude", "");
                map.put("foneUnidadeSaude", "");
                map.put("codigoBairroUnidadeSaude", "");
                map.put("descricaoBairroUnidadeSaude", "");
                map.put("codigoCidadeUnidadeSaude", "");
                map.put("descricaoCidadeUnidadeSaude", "");
                map.put("estadoCidadeUnidadeSaude", "");
            }
            // The branch query has no guard and runs for every request. Its defaults come from the
            // missing-row case, not from an empty code.
            buf.delete(0, buf.length());
            buf.append("select a.fil_codigo, a.fil_descricao, a.fil_endereco, a.fil_complemento, ");
            buf.append("a.fil_cnpj, a.fil_fax, a.fil_razaosocial, ");
            buf.append("a.fil_cep, a.fil_fone, a.cid_codigo, a.bai_codigo, b.cid_nome, b.cid_uf, ");
            buf.append("c.bai_codigo, c.bai_descricao from filiais_postocoleta a ");
            buf.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");
            buf.append("left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo ");
            buf.append(" where a.fil_codigo = ");
            buf.append(req.getFilial().getCodigo());
            // This rs is declared here and reassigned by each later query. Earlier results are no
            // longer usable once it is reassigned.
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                map.put("codigoFilial", rs.getInt("fil_codigo"));
                map.put("descricaoFilial", rs.getString("fil_descricao"));
                map.put("cnpjFilial", rs.getString("fil_cnpj"));
                map.put("enderecoFilial", rs.getString("fil_endereco"));
                map.put("complementoFilial", rs.getString("fil_complemento"));
                map.put("cepFilial", rs.getString("fil_cep"));
                map.put("foneFilial", rs.getString("fil_fone"));
                map.put("faxFilial", rs.getString("fil_fax"));
                map.put("razaoSocialFilial", rs.getString("fil_razaosocial"));
                map.put("codigoCidadeFilial", rs.getInt("cid_codigo"));
                map.put("descricaoCidadeFilial", rs.getString("cid_nome"));
                map.put("estadoCidadeFilial", rs.getString("cid_uf"));
                map.put("codigoBairroFilial", rs.getString("bai_codigo"));
                map.put("descricaoBairroFilial", rs.getString("bai_descricao"));
            } else {
                map.put("codigoFilial", "");
                map.put("descricaoFilial", "");
                map.put("cnpjFilial", "");
                map.put("enderecoFilial", "");
                map.put("complementoFilial", "");
                map.put("cepFilial", "");
                map.put("foneFilial", "");
                map.put("faxFilial", "");
                map.put("razaoSocialFilial", "");
                map.put("codigoCidadeFilial", "");
                map.put("descricaoCidadeFilial", "");
                map.put("estadoCidadeFilial", "");
                map.put("codigoBairroFilial", "");
                map.put("descricaoBairroFilial", "");
            }
            // A doctor is identified by CRM together with its state. The same CRM registered in
            // two states gives two distinct rows.
            if (!Funcoes.textoVazio(req.getMedico().getCrm())) {
                buf.delete(0, buf.length());
                buf.append("select a.med_crm, a.med_conselho, a.med_uf, a.med_nome, a.med_abrev, a.med_endereco, a.med_complemento, ");
                buf.append("a.med_cep, a.med_fone, a.med_celular, a.med_fax, a.med_email, a.med_site ");
                buf.append("from medico a ");
                buf.append(" where a.fil_codigo = ");
                buf.append(req.getFilial().getCodigo());
                buf.append(" and upper(a.med_crm) = upper('");
                buf.append(String.valueOf(req.getMedico().getCrm()).replace("'", "''"));
                buf.append("') and a.med_uf = '");
                buf.append(String.valueOf(req.getMedico().getUf()).replace("'", "''"));
                buf.append("'");
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    map.put("conselhoMedico", rs.getString("med_conselho"));
                    map.put("crmMedico", rs.getString("med_crm"));
                    map.put("estadoCrmMedico", rs.getString("med_uf"));
                    map.put("nomeMedico", rs.getString("med_nome"));
                    map.put("tratamentoMedico", rs.getString("med_abrev"));
                    map.put("enderecoMedico", rs.getString("med_endereco"));
                    map.put("complementoMedico", rs.getString("med_complemento"));
                    map.put("cepMedico", rs.getString("med_cep"));
                    map.put("foneMedico", rs.getString("med_fone"));
                    map.put("celularMedico", rs.getString("med_celular"));
                    map.put("faxMedico", rs.getString("med_fax"));
                    map.put("emailMedico", rs.getString("med_email"));
                    map.put("siteMedico", rs.getString("med_site"));
                }
            } else {
                map.put("conselhoMedico", "");
                map.put("crmMedico", "");
                map.put("estadoCrmMedico", "");
                map.put("nomeMedico", "");
                map.put("tratamentoMedico", "");
                map.put("enderecoMedico", "");
                map.put("complementoMedico", "");
                map.put("cepMedico", "");
                map.put("foneMedico", "");
                map.put("celularMedico", "");
                map.put("faxMedico", "");
                map.put("emailMedico", "");
                map.put("siteMedico", "");
            }
            // Only a positive agreement code counts as present. Zero or a negative code takes the
            // empty defaults without a query.
            if (req.getConvenio().getCodigo() > 0) {
                buf.delete(0, buf.length());
                buf.append("select a.con_codigo, a.con_fantasia, a.con_endereco, a.con_razao, a.con_complemento, ");
                buf.append("a.con_endereco, a.con_cep, a.con_fone, a.con_email1, a.con_email2, a.con_site ");
                buf.append("from convenios a ");
                buf.append(" where a.fil_codigo = ");
                buf.append(req.getFilial().getCodigo());
                buf.append(" and a.con_codigo = ");
                buf.append(req.getConvenio().getCodigo());
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    map.put("codigoConvenio", rs.getInt("con_codigo"));
                    map.put("fantasiaConvenio", rs.getString("con_fantasia"));
                    map.put("razaoSocialConvenio", rs.getString("con_razao"));
                    map.put("enderecoConvenio", rs.getString("con_endereco"));
                    map.put("complementoConvenio", rs.getString("con_complemento"));
                    map.put("cepConvenio", rs.getString("con_cep"));
                    map.put("foneConvenio", rs.getString("con_fone"));
                    map.put("email1Convenio", rs.getString("con_email1"));
                    map.put("email2Convenio", rs.getString("con_email2"));
                    map.put("siteConvenio", rs.getString("con_site"));
                }
            } else {
                map.put("codigoConvenio", "");
                map.put("fantasiaConvenio", "");
                map.put("razaoSocialConvenio", "");
                map.put("enderecoConvenio", "");
                map.put("complementoConvenio", "");
                map.put("cepConvenio", "");
                map.put("foneConvenio", "");
                map.put("email1Convenio", "");
                map.put("email2Convenio", "");
                map.put("siteConvenio", "");
            }
            // Name, sex, birth date and DUM come from the request object, not from the database.
            // They are filled even when the patient query below finds no row.
            map.put("codigoPaciente", req.getPaciente().getCodigo());
            map.put("nomePaciente", req.getPaciente().getNome());
            map.put("sexoPaciente", req.getPaciente().getSexo());
            map.put("dataNascimentoPaciente", req.getPaciente().getDataNascimento());
            map.put("dumPaciente", req.getDum());
            buf.delete(0, buf.length());
            buf.append("select a.pac_grpsangue, a.pac_fatorrh, a.pac_fatordu, a.pac_cor, a.pac_profissao, a.pac_rg, a.pac_cpf, a.pac_cartaosus, ");
            buf.append("a.pac_estcivil, a.pac_fone, a.pac_celular, a.pac_fax, a.pac_complemento, a.pac_endereco, a.pac_tipologradouroendereco, a.pac_numeroendereco, a.pac_fonecomercial, ");
            buf.append("a.pac_email, a.pac_fonecontato, a.pac_nomecontato, a.cid_codigo, a.bai_codigo, b.cid_nome, b.cid_uf, ");
            buf.append("c.bai_codigo, c.bai_descricao, a.pac_cep from paciente a ");
            buf.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");
            buf.append("left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo ");
            buf.append(" where a.fil_codigo = ");
            buf.append(req.getFilial().getCodigo());
            buf.append(" and a.pac_codigo = ");
            buf.append(req.getPaciente().getCodigo());
            rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                map.put("grupoSanguineoPaciente", rs.getString("pac_grpsangue"));
                map.put("fatorrhPaciente", rs.getString("pac_fatorrh"));
                map.put("fatorduPaciente", rs.getString("pac_fatordu"));
                // Colour, marital status and street type are stored as codes. They pass through
                // Tipos to put their descriptions in the map instead.
                map.put("corPaciente", Tipos.tipoCor(rs.getString("pac_cor")));
                map.put("profissaoPaciente", rs.getString("pac_profissao"));
                map.put("rgPaciente", rs.getString("pac_rg"));
                map.put("cpfPaciente", rs.getString("pac_cpf"));
                map.put("estadoCivilPaciente", Tipos.tipoEstadoCivil(rs.getString("pac_estcivil")));
                map.put("fonePaciente", rs.getString("pac_fone"));
                map.put("celularPaciente", rs.getString("pac_celular"));
                map.put("faxPaciente", rs.getString("pac_fax"));
                map.put("foneComercialPaciente", rs.getString("pac_fonecomercial"));
                map.put("enderecoPaciente", rs.getString("pac_endereco"));
                map.put("tipoLogradouroPaciente", Tipos.tipoLogradouroDescricao(rs.getString("pac_tipologradouroendereco")));
                map.put("numeroEnderecoPaciente", rs.getString("pac_numeroendereco"));
                map.put("complementoPaciente", rs.getString("pac_complemento"));
                map.put("cepPaciente", rs.getString("pac_cep"));
                map.put("emailPaciente", rs.getString("pac_email"));
                map.put("foneContatoPaciente", rs.getString("pac_fonecontato"));
                map.put("contatoPaciente", rs.getString("pac_nomecontato"));
                map.put("codigoCidadePaciente", rs.getInt("cid_codigo"));
                map.put("descricaoCidadePaciente", rs.getString("cid_nome"));
                map.put("estadoCidadePaciente", rs.getString("cid_uf"));
                map.put("descricaoBairroPaciente", rs.getString("bai_descricao"));
                map.put("codigoBairroPaciente", rs.getString("bai_codigo"));
                map.put("cartaosus", rs.getString("pac_cartaosus"));
            } else {
                map.put("grupoSanguineoPaciente", "");
                map.put("fatorrhPaciente", "");
                map.put("fatorduPaciente", "");
                map.put("corPaciente", "");
                map.put("profissaoPaciente", "");
                map.put("rgPaciente", "");
                map.put("cpfPaciente", "");
                map.put("estadoCivilPaciente", "");
                map.put("fonePaciente", "");
                map.put("celularPaciente", "");
                map.put("faxPaciente", "");
                map.put("foneComercialPaciente", "");
                map.put("enderecoPaciente", "");
                map.put("numeroEnderecoPaciente", "");
                map.put("tipoLogradouroPaciente", "");
                map.put("complementoPaciente", "");
                map.put("cepPaciente", "");
                map.put("emailPaciente", "");
                map.put("foneContatoPaciente", "");
                map.put("contatoPaciente", "");
                map.put("codigoCidadePaciente", "");
                map.put("descricaoCidadePaciente", "");
                map.put("estadoCidadePaciente", "");
                map.put("descricaoBairroPaciente", "");
                map.put("codigoBairroPaciente", "");
                map.put("cartaosus", "");
            }
            // getSelectedRow returns -1 when no row is selected. Exam fields are only filled when
            // a row is selected and its column 10 holds a DadosExames. Otherwise the defaults
            // below apply even though exameReq was already read.
            if (tableExameReq.getSelectedRow() > -1 && (modeloExameReq.getValueAt(tableExameReq.getSelectedRow(), 10) instanceof DadosExames)) {
                DadosExames dados = (DadosExames) modeloExameReq.getValueAt(tableExameReq.getSelectedRow(), 10);
                map.put("valorChExame", dados.getValorCH());
                map.put("codigoExame", dados.getCodigo());
                map.put("descricaoExame", dados.getDescricao());
                map.put("ambExame", dados.getAMB());
                map.put("chExame", dados.getValor());
                map.put("valorExame", dados.getValor());
                map.put("valorMateriaisExame", dados.getValorMaterial());
                map.put("descricaoMaterial", exameReq.getMaterial().getDescricao());
                map.put("codigoMaterial", exameReq.getMaterial().getCodigo());
                map.put("descricaoPrazo", dados.getPrazo());
                map.put("codigoPrazo", dados.getCodPrazo());
                map.put("codigoMetodo", dados.getCodMetodo());
                map.put("descricaoMetodo", dados.getDescMetodo());

                map.put("abreviaturaMaterial", exameReq.getMaterial().getAbreviatura());
                map.put("situacaoExame", exameReq.getSituacao());
                map.put("descricaoSituacaoExame", Tipos.tipoSituacaoExame(exameReq.getSituacao()));
                map.put("dataColetaExame", Funcoes.formataData(exameReq.getDataEtiquetaColeta()));
                // The hour is only formatted when a material date exists. Otherwise it is "",
                // whereas the no-selection branch below uses null for the same key.
                map.put("horaColetaExame", exameReq.getDataMaterial() != null ? Funcoes.formataHora(exameReq.getDataMaterial(), true) : "");
                // The collecting user recorded here is the logged-in user, not a value read from
                // the exam.
                map.put("usuarioColetaExame", Variaveis.login);
                map.put("materialInformadoExame", exameReq.getMaterialInformado());
                map.put("dataEntregaExame", exameReq.getDataEntregaPrevista());
                map.put("horaEntregaExame", exameReq.getDataEntregaPrevista() != null ? Funcoes.formataHora(exameReq.getDataEntregaPrevista(), true) : "");
                map.put("autorizacaoExame", "");
            } else {
                map.put("valorCh", 0);
                map.put("codigoExame", "");
                map.put("descricaoExame", "");
                map.put("ambExame", "");
                map.put("chExame", 0);
                map.put("valorExame", 0);
                map.put("valorMateriaisExame", 0);
                map.put("descricaoMaterial", "");
                map.put("codigoMaterial", "");
                map.put("descricaoPrazo", "");
                map.put("codigoPrazo", "");
                map.put("codigoMetodo", "");
                map.put("descricaoMetodo", "");
                map.put("abreviaturaMaterial", "");
                map.put("situacaoExame", "");
                map.put("descricaoSituacaoExame", "");
                // Dates and hours default to null rather than "", so report expressions handling
                // these keys must tolerate null.
                map.put("dataColetaExame", null);
                map.put("horaColetaExame", null);
                map.put("usuarioColetaExame", "");
                map.put("materialInformadoExame", "");
                map.put("dataEntregaExame", null);
                map.put("horaEntregaExame", null);
                map.put("autorizacaoExame", "");
            }

            map.put("codigoUsuarioLogado", Variaveis.login);
            map.put("nomeUsuarioLogado", Variaveis.nomeUsuario);

            // The map is the only value returned. Callers that also handle a null result must
            // treat it as an empty parameter set.
            return map.isEmpty() == true ? null : map;
        }
    }
}
