/*
 * Service for result delivery. Its single working query returns exam data for one patient at one
 * branch as a list of EntregaResultadoVO. The constructor stores an EntregaResultadoDao in the
 * inherited dao field, while the query method builds a fresh EntregaResultadoDao on each call.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.recepcao.EntregaResultadoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.EntregaResultadoVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class EntregaResultadoService  extends AbstractThreadService {
	
	public EntregaResultadoService(){
		super();
		// This instance is kept in the inherited field; getListaDadosExames does not read it.
		this.dao = new EntregaResultadoDao();
	}
	
	@Override
    public void insert(AbstractThreadBean newBean, Object codigo, String filialPadrao, String filiais) throws Exception{
		
	}

	@Override
    public void update(AbstractThreadBean newBean, Object codigo, String filialPadrao, String filiais) throws Exception{
		
	}
	
	@Override
    public void delete(AbstractThreadBean newBean, Object codigo, String filialPadrao, String filiais) throws Exception{
		
	}
	
	@Override
    public AbstractThreadBean get(String codigo) throws Exception{
		return null;
	}
	
	@Override
    public AbstractThreadBean getVO(String codigo) throws Exception{
		return null;
	}
	
	@Override
    public Set load() throws Exception{
		return null;
	}
	
	@Override
    public Set load(String where) throws Exception{
		return null;
	}
	
	@Override
    public Set loadVO() throws Exception{
		return null;
	}
	
	@Override
    public Set loadVO(String where) throws Exception{
		return null;
	}
	
	@Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String titulo, boolean bSelectMode){return null;}
	
	/**
	 * Each call constructs its own DAO, so it shares no state with the dao field. Arguments are
	 * passed through in patient-then-branch order, and SQLException propagates to the caller.
	 */
	public List<EntregaResultadoVO> getListaDadosExames(String codigoPaciente,String codigoFilial) throws SQLException {
		EntregaResultadoDao d = new EntregaResultadoDao();
		return d.getVOsDadosExames(codigoPaciente, codigoFilial);
	}

}
