package es.galrobex.android.presentation.listener;

/**
 * Interfaz de utilidad cuando necesitamos un listener en una clase que puede util para otros objetos. Aprovechando la facilidad que te une a una View manejando internamente su listener.
 */
public interface OnItemClickListener {
    /**
     * Función que implementan las clases que usen este listener.
     *
     * @param position posición del elemento pulsado
     */
    void onItemClick(int position);
}
