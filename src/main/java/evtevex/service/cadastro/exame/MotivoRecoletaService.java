/*
 * Manages recollection-reason records through a MotivoRecoletaDao. Unlike most sibling services,
 * each write throws an Exception when the bean has the wrong type instead of returning quietly.
 * insert also copies the id argument into the bean's code before saving. Lookups, set loads and a
 * search screen with three columns complete the service, and the no-argument loaders delegate with
 * null.
 */
package evtevex.service.cadastro.exame;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.MotivoRecoleta;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.MotivoRecoletaBean;
import evtevex.model.dao.cadastro.exame.MotivoRecoletaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.MotivoRecoletaVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class MotivoRecoletaService extends AbstractThreadService {

	/**
	 * Construtor padrão
	 */
	public MotivoRecoletaService() {
		// Every method below reaches the DAO through this field, and getVO with a branch casts it
		// back to MotivoRecoletaDao.
		dao = new MotivoRecoletaDao();
	}

	@Override
	public void insert(AbstractThreadBean o, Object id, String filial, String outrasFiliais) throws Exception {
		// A null bean also fails instanceof, so it triggers this exception as well.
		if(!(o instanceof MotivoRecoletaBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		
		try {
			((MotivoRecoletaBean)o).setCodigo((Integer) id);
			dao.insert(o, filial);
		} catch (ThreadDaoException e) {
			// The rethrown Exception keeps only the message text of the ThreadDaoException, so
			// callers catch a plain Exception.
			throw new Exception(e.getMessage());
			
		}
	}

	@Override
	public void update(AbstractThreadBean o, Object id, String filial, String outrasFiliais) throws Exception {
		if(!(o instanceof MotivoRecoletaBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		
		// update does not copy id into the bean, so the code already in the bean is what reaches
		// the DAO.
		dao.update(o, filial);
	}

	@Override
	public void delete(AbstractThreadBean o, Object id, String filial, String outrasFiliais) throws Exception {
		if(!(o instanceof MotivoRecoletaBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		
		dao.delete(o, filial);
		
	}

	@Override
	public AbstractThreadBean get(String codigoMotivo)	throws Exception {
		return dao.getBean(codigoMotivo);
	}

	@Override
	public AbstractThreadBean getVO(String codigoMotivo) throws Exception {
		return dao.getVO(codigoMotivo);
	}
	
	public AbstractThreadVO getVO(String filial, String codigoMotivo) throws Exception{
		// The cast depends on the constructor having stored a MotivoRecoletaDao.
		return ((MotivoRecoletaDao)dao).getVO(filial, codigoMotivo);
		
	}

	@Override
	public Set load() throws Exception {
		// Delegates with a null where clause, so its meaning is left to the static loader.
		return load(null);
	}

	@Override
	public Set load(String where) throws Exception {
		return AbstractThreadDao.load(MotivoRecoletaBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		// The same null delegation applies to view objects, via the instance dao.
		return loadVO(null);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(MotivoRecoletaVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO vo, String descricao, boolean chamarCadastro) {
		// The window title is fixed text, not the caller's descricao.
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(parent,"Pesquisando motivos de recoleta",vo);
		
		if(chamarCadastro){
			tela.setTelaCadastro(MotivoRecoleta.getModuloAcesso(), "Cadastro de Motivos de Recoleta");
		}
		
		tela.adicionaCampo("codigo", "Código",1, "",3, 75);
		tela.adicionaCampo("descricao", "Descrição",0, "",2, 0);
		// A third column shows whether a justification is required, in addition to code and
		// description.
		tela.adicionaCampo("exigirJustificativa", "Exige Justificativa",5, "",2, 0);
		tela.setFiltroInicial("Descrição",2);
		tela.setColunaOrdenacao("Descrição");
		// For a default branch of 3, the filter reads "fil_codigo = 3".
		tela.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
		tela.setService(this);
		tela.setVisible(true);
		return tela.getRegistroSelecionado();
	}
}
