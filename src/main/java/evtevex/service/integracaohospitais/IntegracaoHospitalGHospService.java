/*
 * Forwards GHosp hospital integration lookups and updates to IntegracaoHospitalGHospDao, which the
 * constructor sets as the inherited dao. Every inherited CRUD and load method has an empty body or
 * returns null. The real work lies in the requisition, exam, doctor, patient, address,
 * health-plan, log and multi-guide methods, which cast dao to the concrete DAO.
 * buscaExamePorCodigoAMB runs validaCampos before querying and returns an empty
 * DetalheTabelaPrecoVO when the input is incomplete. Several methods take a caller's Statement, so
 * their SQL runs on it.
 */
package evtevex.service.integracaohospitais;

import evtevex.comum.dados.DadosConvenios;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.integracaohospitais.IntegracaoHospitalGHospDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.DetalheTabelaPrecoVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

public class IntegracaoHospitalGHospService extends AbstractThreadService {
    public IntegracaoHospitalGHospService() {
        // The casts in the methods below depend on this DAO type.
        this.dao = new IntegracaoHospitalGHospDao();
    }
    
    /**
     * No-op, as are update and delete below, so generic insert, update and delete calls have no
     * effect for this integration.
     */
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

    /**
     * Returns null, as do the other inherited lookups below, so generic callers get no data from
     * this service.
     */
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    @Override
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(String where) throws Exception {
        return null;
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    /**
     * Returns the DAO's Integer as is; an IntegracaoHospitalException from the DAO propagates.
     */
    public Integer buscaRequisicao(String filialConf, Integer solicitacao) throws IntegracaoHospitalException {
        return ((IntegracaoHospitalGHospDao)dao).buscaRequisicao(filialConf, solicitacao);
    }

    public DetalheTabelaPrecoVO buscaExamePorCodigoAMB(String filialConf, DadosConvenios convenio, 
            String codigoProcedimento, String codigoMaterial, String processoInserirExame, Registro reg,
            String codigoTerceiroProcedimento) throws Exception{
        
        // Incomplete input yields an empty VO instead of null or an exception, so callers must
        // inspect its fields to tell a skipped lookup from a found exam.
        if (!validaCampos(filialConf, convenio, codigoProcedimento, codigoMaterial, reg, codigoTerceiroProcedimento)) {
            return new DetalheTabelaPrecoVO();
        }
        
        return ((IntegracaoHospitalGHospDao)dao).buscaExamePorCodigoAMB(filialConf, convenio, codigoProcedimento, 
                codigoMaterial, processoInserirExame, reg, codigoTerceiroProcedimento);
    }

    /**
     * Checks in this order, and the first failing check returns false. First, filialConf must not
     * be empty and convenio must not be null. Next, the values stored in reg under the names
     * codigoProcedimento and codigoMaterial must not be empty. Last, codigoTerceiroProcedimento
     * itself must not be empty. The first two codes are keys read from reg, while the third is
     * checked as a value. For example, a reg whose procedure entry holds "" fails even when the
     * material and third code are filled. A null reg passes the first two checks and then throws
     * NullPointerException.
     */
    public boolean validaCampos(String filialConf, DadosConvenios convenio, String codigoProcedimento, String codigoMaterial,
            Registro reg, String codigoTerceiroProcedimento) {
        if (Funcoes.textoVazio(filialConf)) {
            return false;
        }

        if (convenio == null) {
            return false;
        }

        //Caso o registro não tenha dado preenchimento e o campo seja obrigatório, precisamos encerrar o processo.
        if (Funcoes.textoVazio(reg.getString(codigoProcedimento))) {
            return false;
        }

        if (Funcoes.textoVazio(reg.getString(codigoMaterial))) {
            return false;
        }

        if (Funcoes.textoVazio(codigoTerceiroProcedimento)) {
            return false;
        }
        
        return true;
    }

    /**
     * Runs on the caller's stAux, so this query shares that statement with the caller's other
     * steps.
     */
    public Registro buscaDadosExame(Statement stAux, String codFil, String codReq, String codExa, String codMat) throws SQLException {
        return ((IntegracaoHospitalGHospDao)dao).buscaDadosExame(stAux, codFil, codReq, codExa, codMat);
    }

    /**
     * Doctor lookup and insertion take the same identifying values (branch, integration CRM, name,
     * council and state) and return the DAO's boolean unchanged.
     */
    public boolean buscaDadosMedico(String filialConf, String crmIntegracao, String nomeMedico, String conselho, String uf) throws SQLException {
        return ((IntegracaoHospitalGHospDao)dao).buscaDadosMedico(filialConf, crmIntegracao, nomeMedico, conselho, uf);
    }

    public boolean insereMedicoIntegracao(String filial, String crmIntegracao, String nomeMedico, String conselho, String uf) throws SQLException {
        return ((IntegracaoHospitalGHospDao)dao).insereMedicoIntegracao(filial, crmIntegracao, nomeMedico, conselho, uf);
    }

    /**
     * The patient, municipality and neighbourhood methods run on the caller's Statement st, so
     * their SQL shares that statement with the caller's other steps.
     */
    public Integer atualizaDadosPaciente(Statement st, String filial, Integer codigoPaciente, Registro solicitacao) throws SQLException {
        return ((IntegracaoHospitalGHospDao)dao).atualizaDadosPaciente(st, filial, codigoPaciente, solicitacao);
    }

    public Integer getCodigoMunicipio(Statement st, String filial, String ibge, String nomeMunicipio) throws SQLException {
        return ((IntegracaoHospitalGHospDao)dao).getCodigoMunicipio(st, filial, ibge, nomeMunicipio);
    }

    public String getCodigoBairro(Statement st, String filial, String nomeBairro) throws SQLException {
        return ((IntegracaoHospitalGHospDao)dao).getCodigoBairro(st, filial, nomeBairro);
    }

    public Registro buscaDadosConvenio(String filCodigo, Registro dados) throws SQLException {
        return ((IntegracaoHospitalGHospDao)dao).buscaDadosConvenio(filCodigo, dados);
    }

    /**
     * Passes the log key, return text and status to the DAO unchanged and returns nothing. A
     * SQLException propagates.
     */
    public void atualizaLogExportaIntegracaoHospital(String codFil, Long codigoLog, String retorno, String statusIntegracao) throws SQLException {
        ((IntegracaoHospitalGHospDao)dao).atualizaLogExportaIntegracaoHospital(codFil, codigoLog, retorno, statusIntegracao);
    }

    /**
     * Runs on the caller's Statement with the branch and the parent and child requisition codes,
     * and returns the DAO's Integer result.
     */
    public Integer adicionaRequisicaoMultiguia(Statement st, String codigoFilial, Integer codigoRequisicaoPai, 
            Integer codigoRequisicaoFilho) throws SQLException {
        
        return ((IntegracaoHospitalGHospDao)dao).adicionaRequisicaoMultiguia(st, codigoFilial, 
                codigoRequisicaoPai, codigoRequisicaoFilho);
    }
}
