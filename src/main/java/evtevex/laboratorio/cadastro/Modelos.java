/*
 * Holds one model record: a code, a description, a minimum and a maximum age each paired with an
 * age-unit string, a default flag, and a list of MetodoModelo entries. The full constructor routes
 * every value through the setters, so the method list is filled by copying each element of the
 * given list.
 */
package evtevex.laboratorio.cadastro;

import java.util.ArrayList;

public class Modelos {
    private int codigo;
    private String descricao;
    private int idadeMin;
    private String tipoIdadeMin;
    private int idadeMax;
    private String tipoIdadeMax;
    private boolean padrao;
    /**
     * Initialized here so setMetodoModelo and the getters also work after the no-argument
     * constructor.
     */
    private ArrayList<MetodoModelo> metodos = new ArrayList<MetodoModelo>();

    public Modelos(){}

    public Modelos(int codigo,
            String descricao,
            int idadeMin,
            String tipoIdadeMin,
            int idadeMax,
            String tipoIdadeMax,
            boolean padrao,
            ArrayList metodoModelo){
        this.setCodigo(codigo);
        this.setDescricao(descricao);
        this.setIdadeMin(idadeMin);
        this.setTipoIdadeMin(tipoIdadeMin);
        this.setIdadeMax(idadeMax);
        this.setTipoIdadeMax(tipoIdadeMax);
        this.setPadrao(padrao);
        this.setMetodoModelo(metodoModelo);
    }

    public void setCodigo(int codigo){
        this.codigo = codigo;
    }
    public void setDescricao(String descricao){
        this.descricao = descricao;
    }
    public void setIdadeMin(int idadeMin){
        this.idadeMin = idadeMin;
    }
    public void setIdadeMax(int idadeMax){
        this.idadeMax = idadeMax;
    }
    public void setTipoIdadeMin(String tipo){
        this.tipoIdadeMin = tipo;
    }
    public void setTipoIdadeMax(String tipo){
        this.tipoIdadeMax = tipo;
    }
    public void setPadrao(boolean padrao){
        this.padrao = padrao;
    }
    public void setMetodoModelo(ArrayList metodo){
        // Clearing first makes the call replace rather than append. Each element is cast, so a
        // list holding anything other than MetodoModelo throws ClassCastException partway through,
        // after the old entries are gone. A null list throws NullPointerException.
        metodos.clear();
        for (int i=0;i<metodo.size();i++){
            metodos.add((MetodoModelo)metodo.get(i));
        }
    }

    public int getCodigo(){
        return codigo;
    }
    public String getDescricao(){
        return descricao;
    }
    public int getIdadeMin(){
        return idadeMin;
    }
    public int getIdadeMax(){
        return idadeMax;
    }
    public String getTipoIdadeMin(){
        return tipoIdadeMin;
    }
    public String getTipoIdadeMax(){
        return tipoIdadeMax;
    }
    public boolean getPadrao(){
        return padrao;
    }
    public int getCountMetodoModelo(){
        return metodos.size();
    }
    public MetodoModelo getMetodoModelo(int i){
        // Only the upper bound is checked: an index past the end returns null, while a negative
        // index reaches ArrayList.get and throws.
        if (i < metodos.size()){
            return metodos.get(i);
        } else{
            return null;
        }
    }
    /**
     * Returns the internal list itself, so changes made through it alter this object's methods.
     */
    public ArrayList getMetodosModelo(){
        return metodos;
    }
}
