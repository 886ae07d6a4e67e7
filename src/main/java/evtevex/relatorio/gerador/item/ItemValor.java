/*
 * Contract for an item that receives a value and names the database field that value comes from.
 */
package evtevex.relatorio.gerador.item;

public interface ItemValor {

    public void setValor(Object valor);

    public String getCampoBanco();
}
