package evtevex.laboratorio.util.impressao.exame.externo;

import evtevex.laboratorio.util.impressao.exame.ExameRequisicaoListHandler;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ImpressaoVO  {
      
    public final Integer requisicaoPrincipal, filial;
    private List<ExameRequisicaoVO> exames;
    /**
     * Stays null until setTodosExames is called, so the getTodos* methods pass null to the handler
     * when no wider list has been set.
     */
    private List<ExameRequisicaoVO> todosExames;
    public final String impressora;
    public final int tipoEtiqueta;
    public final Boolean isAgendamento;
    public final boolean reimprimir;
    private final ExameRequisicaoListHandler handler = new ExameRequisicaoListHandler();
    
    public ImpressaoVO(Integer requisicao, List<ExameRequisicaoVO> exames, String impressora, int tipoEtiqueta, Boolean isAgendamento, 
            boolean reimprimir) {
        // Branch code comes from the first exam, so the exam list must not be empty; an empty list
        // makes get(0) throw IndexOutOfBoundsException before any field is set.
        this.filial = exames.get(0).getFilial().getCodigo();
        this.requisicaoPrincipal = requisicao;
        // Kept by reference, so clear and addAll on this object also change the caller's list
        // until removerExameRequisicaoVO or a non-null setter replaces it.
        this.exames = exames;
        this.impressora = impressora;
        this.tipoEtiqueta = tipoEtiqueta;
        this.isAgendamento = isAgendamento;
        this.reimprimir = reimprimir;        
    }
    
    public List<ExameRequisicaoVO> getListaTodosExames(){
        return this.todosExames;
    }
    
    public void setTodosExames(List<ExameRequisicaoVO> todosExames){
        this.todosExames = todosExames;
    }
    
    public void setListExameRequisicaoVo(List<ExameRequisicaoVO> exames){
        if (exames != null){            
           this.exames = exames;
        } else {
           // A null argument empties the current list in place instead of storing null, so
           // possuiExames and the handler queries keep a list to work on.
           this.exames.clear();
        }
    }
    
    public List<ExameRequisicaoVO> getListaExameRequisicaoVO(){
        return this.exames;
    }
    
    public List<String> getRequisicoes(){
        return handler.extrairRequisicoes(exames);
    }
    
    public List<String> getExames(){
        return handler.extrairExames(exames);
    }
    
    public List<Integer> getMateriais(){
        return handler.extrairMateriaisInteger(exames);
    }
    
    public List<String> getTodosRequisicoes(){
        return handler.extrairRequisicoes(todosExames);
    }
    
    public List<String> getTodosExames(){
        return handler.extrairExames(todosExames);
    }
    
    public List<Integer> getTodosMateriais(){
        return handler.extrairMateriaisInteger(todosExames);
    }
    
    public int getTipoEtiqueta(){
        return this.tipoEtiqueta;
    }    
    
    public boolean possuiExames(){
        return !this.exames.isEmpty();
    }
    
    /**
     * <p>Retorna a requisição pai extraída da lista de exames.</p>
     * @return {@code Integer}
     */
    public Integer getRequisicaoPai(){
        return Integer.valueOf(handler.extrairRequisicaoPai(exames));
    }
    
    @Override
    public ImpressaoVO clone(){
        String imp = this.impressora != null ? this.impressora : "";
        return new ImpressaoVO(this.requisicaoPrincipal, new ArrayList<>(this.exames), 
                imp, this.tipoEtiqueta, this.isAgendamento, this.reimprimir);
    }
    
    /**
     * An exam is dropped when branch code, requisition, exam code and material code all match an
     * entry in the argument. Example: own [A,B,C] and argument [X] where X matches B on those four
     * keys gives [A,C]. An empty argument leaves the list and its aliasing untouched.
     */
    public ImpressaoVO removerExameRequisicaoVO(List<ExameRequisicaoVO> exames){
        if (!exames.isEmpty()){
        
            List<ExameRequisicaoVO> novaLista = new ArrayList<>();
            // Removals go to this copy while the loop reads this.exames, which avoids changing the
            // list being iterated.
            this.exames.forEach(e -> novaLista.add(e));

            for (ExameRequisicaoVO exame : this.exames){
                exames.forEach(er -> {
                   if (exame.getFilial().getCodigo().equals(er.getFilial().getCodigo()) 
                           && exame.getRequisicao().equals(er.getRequisicao()) 
                           && exame.getExame().getCodigo().equals(er.getExame().getCodigo())
                           && exame.getMaterial().getCodigo().equals(er.getMaterial().getCodigo())){                   
                       // remove(Object) drops the first element equal to exame by
                       // ExameRequisicaoVO.equals; since the copy holds the same references, that
                       // is normally exame itself.
                       novaLista.remove(exame);
                   }
                });
            }

            this.exames = new ArrayList<>();
            // Replaces the working list, which also ends any sharing with the list given to the
            // constructor.
            this.exames = novaLista;
        }
        return this;
    }
    
    /**
     * Clears in place, so a list still shared with the caller is emptied as well.
     */
    public ImpressaoVO removerTodosOsExames(){
       this.exames.clear();
       return this;
    }
    
    public void adicionarExames(List<ExameRequisicaoVO> exames){
        this.exames.addAll(exames);
    }
    
    /**
     * <p>Remove desta instância os exames contidos na lista de exames do objeto passado como parâmetro.</p>
     * @param dadosImpressos objeto de {@code ImpressaoVO} com os exames a remover
     * @return {@code ImpressaoVO} a própria instância
     */    
    public ImpressaoVO removerExameRequisicaoVO(ImpressaoVO dadosImpressos){
        return removerExameRequisicaoVO(dadosImpressos.getListaExameRequisicaoVO());
    }    
        
}
